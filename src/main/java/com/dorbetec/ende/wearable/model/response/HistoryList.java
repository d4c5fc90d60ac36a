/*
 * Declares a response model with no fields or methods of its own.
 */
package com.dorbetec.ende.wearable.model.response;

public class HistoryList {
}
