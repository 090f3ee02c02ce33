/*
 * Declares a class with no fields or methods, so its instances carry no data.
 */
package com.velleno.p6slite.linkwill.model;

public class ECVideoMirrorFlipParam {
}
