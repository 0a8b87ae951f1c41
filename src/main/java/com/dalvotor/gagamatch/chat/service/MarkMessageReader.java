/*
 * Declares an empty class with no fields or methods.
 */
package com.dalvotor.gagamatch.chat.service;

public class MarkMessageReader {
}
