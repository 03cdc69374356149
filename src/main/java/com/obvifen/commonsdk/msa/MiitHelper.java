package com.obvifen.commonsdk.msa;

/**
 * Holds only the static oaid; nothing in this class sets it.
 */
public class MiitHelper {
    // The device's OAID as the MSA SDK gives it; that SDK is not part of this build, so it stays empty.
    public static String oaid = "";
}
