/*
 * Event that carries one recognized word to subscribers, held in a public field that also has a
 * getter.
 */
package com.dalravik.recognize.bean;

/**
 * One recognized word, posted on the EventBus.
 */
public class RecognizeWorks {
    public String works;

    public RecognizeWorks(String works) {
        this.works = works;
    }

    public String getWorks() {
        return works;
    }
}
