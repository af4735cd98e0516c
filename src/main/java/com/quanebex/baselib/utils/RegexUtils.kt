package com.quanebex.baselib.utils

import java.util.regex.Pattern

object RegexUtils {

    /** Mainland mobile number: 11 digits starting with 13-19. */
    private const val REGEX_MOBILE_EXACT = "^1[3-9]\\d{9}$"

    /** 8 to 16 letters and digits, with at least one of each. */
    private const val REGEX_PASSWORD = "^(?=.*[A-Za-z])(?=.*\\d)[A-Za-z\\d]{8,16}$"

    /** 15-digit ID: area (6), yyMMdd, sequence (3). */
    private const val REGEX_ID_CARD15 = "^[1-9]\\d{7}(0[1-9]|1[0-2])(0[1-9]|[12]\\d|3[01])\\d{3}$"

    /** 18-character ID: area (6), yyyyMMdd, sequence (3), check character. */
    private const val REGEX_ID_CARD18 = "^[1-9]\\d{5}(18|19|20)\\d{2}(0[1-9]|1[0-2])(0[1-9]|[12]\\d|3[01])\\d{3}[\\dXx]$"

    private val ID_WEIGHTS = intArrayOf(7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2)
    private const val ID_CHECK_CHARS = "10X98765432"

    @JvmStatic
    fun isMobileExact(input: CharSequence?): Boolean = isMatch(REGEX_MOBILE_EXACT, input)

    @JvmStatic
    fun isPassword(input: String?): Boolean = isMatch(REGEX_PASSWORD, input)

    @JvmStatic
    fun isIDCard15(input: CharSequence?): Boolean = isMatch(REGEX_ID_CARD15, input)

    /**
     * Format check plus the check character (ISO 7064 MOD 11-2).
     */
    @JvmStatic
    fun isIDCard18Exact(input: CharSequence?): Boolean {
        if (input == null || !isMatch(REGEX_ID_CARD18, input)) return false
        var sum = 0
        for (i in 0 until 17) {
            sum += (input[i] - '0') * ID_WEIGHTS[i]
        }
        return ID_CHECK_CHARS[sum % 11] == input[17].uppercaseChar()
    }

    /**
     * Replaces every match of regex; replacement may refer to groups ($1).
     */
    @JvmStatic
    fun getReplaceAll(input: String, regex: String, replacement: String): String {
        return Pattern.compile(regex).matcher(input).replaceAll(replacement)
    }

    private fun isMatch(regex: String, input: CharSequence?): Boolean {
        return input != null && input.isNotEmpty() && Pattern.matches(regex, input)
    }
}
