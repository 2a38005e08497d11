package com.ixtavio.mobad.ad.privacy;

public class PrivacyInfo {
}
