/*
 * Exception for failed admin authentication; without an argument it reports wrong credentials.
 */
package com.altalor.admin

class AdminAuthenticationException(message: String = "Wrong email or password.") : Exception(message)
