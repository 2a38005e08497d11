package com.ixtavio.mobad.bridge;

/**
 * The click type a TT ad's click is reported with, from the CSJ interaction type.
 */
public class TikTokClickTypeMapper {

    /** 4: the click downloads an app; 5: it dials; any other type opens a page. */
    public static String mapInteractionType(int interactionType) {
        switch (interactionType) {
            case 4:
                return "download";
            case 5:
                return "dial";
            default:
                return "landing";
        }
    }
}
