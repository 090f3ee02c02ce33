/*
 * Declares an empty final class that has no members or behavior.
 */
package com.velleno.p6slite.fragment;

public final class FragmentCameraBackport {
}
