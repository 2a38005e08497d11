/*
 * An empty class with no fields or methods, usable only as a type.
 */
package com.ixtavio.mobad.template.cmn;

public class TemplateStyle {
}
