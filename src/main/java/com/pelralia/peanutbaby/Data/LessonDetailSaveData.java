/*
 * Saved progress for one lesson, kept in the afinal table LessonDetailTable with id as the key: a
 * completion flag, a question count, a time value, the encoded exam answers and whether an exam
 * was ever finished. It is also Serializable, and toString dumps every field.
 */
package com.pelralia.peanutbaby.Data;

import java.io.Serializable;

import net.tsz.afinal.annotation.sqlite.Id;
import net.tsz.afinal.annotation.sqlite.Table;
import net.tsz.afinal.annotation.sqlite.Transient;

/**
 * Function: 课程详情页，持久化存储的数据
 */
@Table(name = "LessonDetailTable")
public class LessonDetailSaveData implements Serializable {
    @Transient
    private static final long serialVersionUID = -6805786174035977986L;

    /**
     * One row per lesson id, so saving again with the same id addresses the same record.
     */
    @Id(column = "id")
    private String id;

    private boolean completed;

    /**
     * Stored independently of examResultString, so nothing here checks that the count matches the
     * number of encoded answers.
     */
    private int questionNum;
    /**
     * An int with no unit fixed by this class; callers must agree on what it counts.
     */
    private int time;
    /**
     * Worked example: three questions answered right, wrong, right are stored as 1；0；1, using the
     * separator from the existing comment; splitting on it gives one digit per question.
     */
    private String examResultString; //听课+考试，所有的结果，约定每题用；隔开，对错用数字的0-1表示 0表示错 1表示对
    private boolean everFinishExam;

    /**
     * Copies all six values as given, with no range checks on questionNum or time.
     */
    public LessonDetailSaveData(String id, boolean completed, int questionNum, int time, String examResultString, boolean everFinishExam) {
        this.id = id;
        this.completed = completed;
        this.questionNum = questionNum;
        this.time = time;
        this.examResultString = examResultString;
        this.everFinishExam = everFinishExam;
    }

    /**
     * Leaves id and examResultString null and the numbers at 0, so readers must handle a null
     * result string.
     */
    public LessonDetailSaveData() {
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public boolean isCompleted() {
        return completed;
    }

    public void setCompleted(boolean completed) {
        this.completed = completed;
    }

    public int getQuestionNum() {
        return questionNum;
    }

    public void setQuestionNum(int questionNum) {
        this.questionNum = questionNum;
    }

    public int getTime() {
        return time;
    }

    public void setTime(int time) {
        this.time = time;
    }

    public String getExamResultString() {
        return examResultString;
    }

    public void setExamResultString(String examResultString) {
        this.examResultString = examResultString;
    }

    public boolean isEverFinishExam() {
        return everFinishExam;
    }

    public void setEverFinishExam(boolean everFinishExam) {
        this.everFinishExam = everFinishExam;
    }

    @Override
    public String toString() {
        return "LessonDetailSaveData{" +
                "id='" + id + '\'' +
                ", completed=" + completed +
                ", questionNum=" + questionNum +
                ", time=" + time +
                ", examResultString='" + examResultString + '\'' +
                ", everFinishExam=" + everFinishExam +
                '}';
    }
}
