/*
 * Turns a trial length into words through parsePeriod, but label keeps a count of one, so "P1W"
 * gives "1 week" where PeriodText gives "week".
 */
package app.period

/**
 * The length of a free trial, always with its count: P7D gives "7 days", P1M gives "1 month".
 */
class TrialDurationText private constructor(private val count: Int, private val unit: String) {

    fun label(): String = when {
        unit.isEmpty() -> ""
        count == 1 -> "1 $unit"
        else -> "$count ${unit}s"
    }

    companion object {
        @JvmStatic
        fun from(duration: String?): TrialDurationText {
            val (count, unit) = parsePeriod(duration)
            return TrialDurationText(count, unit)
        }
    }
}
