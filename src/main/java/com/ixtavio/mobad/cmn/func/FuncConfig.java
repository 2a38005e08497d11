package com.ixtavio.mobad.cmn.func;

/**
 * The SDK's function switches, handed to the service registry and to each ad.
 */
public class FuncConfig {
}
