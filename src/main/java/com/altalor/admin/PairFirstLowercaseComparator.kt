/*
 * Orders string pairs by their first element, compared in lowercase so case is ignored.
 */
package com.altalor.admin

internal val PairFirstLowercaseComparator = compareBy<Pair<String, String>> { it.first.lowercase() }
