/*
 * Built by QuestionRepository.getQuestionAnswersWhere from one answer_history row, then grouped
 * with the other rows of the same date.
 */
package data;

/**
 * One answered question of a test: the question id as a String (the key of the uploaded map) and
 * the mark, 1 correct, -1 wrong, 0 not attempted.
 */
public class QuestionAnswer {
    /**
     * Read from the cursor as text even though the column is an integer.
     */
    private final String questionId;
    private final long answer;

    public QuestionAnswer(String questionId, long answer) {
        this.questionId = questionId;
        this.answer = answer;
    }

    public String getQuestionId() { return questionId; }

    public long getAnswer() { return answer; }
}
