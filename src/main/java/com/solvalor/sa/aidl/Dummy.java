/*
 * Declares an empty public class with no fields or methods.
 */
package com.solvalor.sa.aidl;

public class Dummy {

}
