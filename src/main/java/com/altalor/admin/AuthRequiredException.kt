/*
 * Plain exception subclass that only passes its message to Exception.
 */
package com.altalor.admin

class AuthRequiredException(message: String) : Exception(message)
