package com.ixtavio.mobad.model.utils;

import java.io.Serializable;

public class AdHelper {

    /**
     * The ad data handed to the video screen in its start intent.
     */
    public static class AdHelperData implements Serializable {
    }
}
