/*
 * Declares no fields or methods, so it names a type only.
 */
package com.ixtavio.mobad.ad.express;

public class ExpressAdParams {
}
