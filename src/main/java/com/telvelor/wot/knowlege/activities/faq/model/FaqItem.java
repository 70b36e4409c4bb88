/*
 * Holds one FAQ question and its answer as public strings.
 */
package com.telvelor.wot.knowlege.activities.faq.model;

public class FaqItem {

    public String question;
    public String answer;

    public FaqItem(String q, String a) {
        question = q;
        answer = a;
    }

}
