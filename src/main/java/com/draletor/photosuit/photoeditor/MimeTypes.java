package com.draletor.photosuit.photoeditor;

/**
 * Same lookup as the other app's: getMimeType(String) is inherited.
 */
public class MimeTypes extends com.alrarix.suit.smartsuit.photoeditor.MimeTypes {
}
