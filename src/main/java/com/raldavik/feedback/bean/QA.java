/*
 * Mutable question-answer pair of strings. The fields are package-private, so code in the same
 * package can read or change them without the accessors.
 */
package com.raldavik.feedback.bean;

/**
 * One question and its answer.
 */
public class QA {
    String question;
    String answer;

    public QA(String question, String answer) {
        this.question = question;
        this.answer = answer;
    }

    public String getQuestion() {
        return question;
    }

    public void setQuestion(String question) {
        this.question = question;
    }

    public String getAnswer() {
        return answer;
    }

    public void setAnswer(String answer) {
        this.answer = answer;
    }
}
