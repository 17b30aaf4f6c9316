package com.cydaren.anagram

/**
 * Thrown when the word list definitions cannot be loaded.
 */
class WordListException(detailMessage: String) : Exception(detailMessage)
