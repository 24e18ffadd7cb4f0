/*
 * Turns a billing period into words: parsePeriod reduces the input to a count and a unit word, and
 * label joins them, dropping the count when it is one.
 */
package app.period

/**
 * A billing period in words. It takes a period unit name (DAY, WEEK, MONTH, YEAR) or an ISO 8601
 * period such as P7D or P1M: MONTH and P1M give "month", P7D gives "7 days". Anything else gives "".
 */
class PeriodText private constructor(private val count: Int, private val unit: String) {

    fun label(): String = when {
        unit.isEmpty() -> ""
        count == 1 -> unit
        else -> "$count ${unit}s"
    }

    companion object {
        @JvmStatic
        fun from(period: String?): PeriodText {
            val (count, unit) = parsePeriod(period)
            return PeriodText(count, unit)
        }
    }
}

private val UNIT_NAMES = mapOf("DAY" to "day", "WEEK" to "week", "MONTH" to "month", "YEAR" to "year")
private val ISO_UNITS = mapOf('D' to "day", 'W' to "week", 'M' to "month", 'Y' to "year")
private val ISO_PERIOD = Regex("P(\\d+)([DWMY]).*")

/** The count and the unit word of a unit name or of the first part of an ISO 8601 period. */
internal fun parsePeriod(period: String?): Pair<Int, String> {
    if (period == null) return 0 to ""
    UNIT_NAMES[period.uppercase()]?.let { return 1 to it }
    // Matching runs on the uppercased input, so "p3w" gives 3 and "week"; the trailing ".*" lets
    // later parts through, so "P1Y2M" gives 1 and "year".
    val match = ISO_PERIOD.matchEntire(period.uppercase()) ?: return 0 to ""
    // getValue cannot miss because the regex only admits D, W, M or Y; a count too large for Int
    // makes toInt throw.
    return match.groupValues[1].toInt() to ISO_UNITS.getValue(match.groupValues[2][0])
}
