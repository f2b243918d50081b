/*
 * Error-code strings, each constant equal to its own name; ErrorCodeJson compares codes against
 * ENO01 and lists SB401.
 */
package com.utilities

object ErrorCodeConstant {

  const val GE010 = "GE010"

  const val GE009 = "GE009"

  const val GE008 = "GE008"

  const val GE011 = "GE011"

  const val SB401 = "SB401"

  const val ENO01 = "ENO01"

  const val GE031 = "GE031"

  const val GE028 = "GE028"

  const val GE029 = "GE029"

  const val GE095 = "GE095"

  const val GE044 = "GE044"

  const val E304 = "E304"

  const val E303 = "E303"

  const val E302 = "E302"

  const val E1119 = "E1119"

  const val E203 = "E203"
}
