package net.mivira.android.graffitinotes.utils;

/**
 * Shared by the app's classes; none of them reads a member of it yet.
 */
public interface Constants {
}
