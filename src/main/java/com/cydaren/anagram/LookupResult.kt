/*
 * Outcome of a definition lookup: definitions, an error message, or nothing to show.
 */
package com.cydaren.anagram

import app.anagram.Definition

sealed class LookupResult {
    data class Success(val data: List<Definition>, val apiIndex: Int) : LookupResult()
    data class Error(val message: String, val apiIndex: Int) : LookupResult()
    object EmptyResult : LookupResult()
}
