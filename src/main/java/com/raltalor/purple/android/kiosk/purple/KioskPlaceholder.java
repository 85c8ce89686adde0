/*
 * Declares an empty class with no fields or methods.
 */
package com.raltalor.purple.android.kiosk.purple;

public class KioskPlaceholder {

}
