/*
 * Holds process-wide session state for the contamination screens: the signed-in user, the selected
 * target, the target list, the default comments and the UI language. getInstance returns one
 * shared instance. Setters replace references, and getters return the stored lists themselves, so
 * callers that change them change the shared state. The language is fixed once at construction
 * from the default locale. getLocaleTargetName uses it to pick the current target's Finnish or
 * English name. getTimeStamp formats the current moment in UTC.
 */
package com.norvolin.contamination.application.handlers;

import com.norvolin.contamination.core.models.DefaultComment;
import com.norvolin.contamination.core.models.User;
import com.norvolin.contamination.models.ContaminationTarget;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

public class ContaminationApplicationHandler {
    private static final String LANG_FI = "fi";
    private static final String LANG_EN = "en";

    private static volatile ContaminationApplicationHandler instance;
    private List<DefaultComment> defaultComments = new ArrayList<>();
    private List<ContaminationTarget> targets = new ArrayList<>();
    private User currentUser = null;
    private ContaminationTarget target = null;
    private boolean emdkHardwareButtonNotificationShown = false;
    private SimpleDateFormat simpleDateFormat;
    private String lang;

    private ContaminationApplicationHandler() {
        // The Z is a quoted literal rather than a zone pattern, so the UTC zone set on the next
        // line is what makes that suffix correct. Output has the shape yyyy-MM-ddTHH:mm:ssZ.
        simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'");
        simpleDateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
        // Any locale language other than Finnish, for example "sv" or "de", falls back to English,
        // so lang always holds one of the two constants.
        lang = Locale.getDefault().getLanguage().equals(LANG_FI) ? LANG_FI : LANG_EN;
    }

    public static ContaminationApplicationHandler getInstance() {
        if(instance == null) {
            synchronized (ContaminationApplicationHandler.class) {
                if (instance == null) {
                    instance = new ContaminationApplicationHandler();
                }
            }
        }
        return instance;
    }

    private boolean isString(String string) {
        if(string == null || string.isEmpty()) {
            return false;
        }
        return true;
    }

    /**
     * Appends to the current list rather than replacing it. Duplicates are kept, and after
     * setTargets the caller's own list object grows.
     */
    public <T extends ContaminationTarget> void addTargets(List<T> subTargets) {
        targets.addAll(subTargets);
    }

    public ContaminationTarget getCurrentTarget() {
        return target;
    }

    public User getCurrentUser() {
        return currentUser;
    }

    /**
     * Maps each default comment to its text in list order. An empty list yields an empty array.
     */
    public String[] getDefaultCommentsAsStringArray() {
        List<String> commentList = new ArrayList<String>();
        for (DefaultComment comment : defaultComments) {
            commentList.add(comment.getText());
        }
        return commentList.toArray(new String[0]);
    }

    public String getLang() {
        return lang;
    }

    /**
     * Requires a current target, so check hasCurrentTarget first. Because lang is always fi or en,
     * one of the two branches always runs, and the empty default is returned only if that name
     * getter itself returns empty.
     */
    public String getLocaleTargetName() {
        ContaminationTarget target = getCurrentTarget();
        String targetName = "";
        if(isString(lang)) {
            if(lang.equals(LANG_FI)) {
                targetName = target.getNameFin();
            }
            else if(lang.equals(LANG_EN)) {
                targetName = target.getNameEng();
            }
        }
        return targetName;
    }

    public List<ContaminationTarget> getTargets() {
        return targets;
    }

    public String getTimeStamp() {
        return simpleDateFormat.format(new Date());
    }

    public boolean hasCurrentTarget() {
        return target != null;
    }

    public boolean hasDefaultComments() {
        return !defaultComments.isEmpty();
    }

    public void setCurrentTarget(ContaminationTarget target) {
        this.target = target;
    }

    public void setCurrentUser(User user) {
        currentUser = user;
    }

    /**
     * Stores the caller's list itself. hasDefaultComments and the string array then follow any
     * later changes the caller makes to that list.
     */
    public void setDefaultComments(List<DefaultComment> defaultComments) {
        this.defaultComments = defaultComments;
    }

    public void setTargets(List<ContaminationTarget> targets) {
        this.targets = targets;
    }
}
