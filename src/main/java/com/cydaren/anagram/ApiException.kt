/*
 * An Exception subclass that carries only a detail message.
 */
package com.cydaren.anagram

class ApiException(detailMessage: String) : Exception(detailMessage)
