/*
 * A static front for analytics in which every entry point funnels into a few guarded methods.
 * Event calls, including the many alias names, end in the two onEvent overloads that send to both
 * the Umeng agent and ReportClient. Page, session, error and kill-process calls reach the Umeng
 * agent only. The single enabled flag is read on each call, so switching it takes effect on the
 * next call.
 */
package com.dornemex.sdk.analytics.event;

import android.content.Context;

import com.dornemex.sdk.report.ReportClient;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.Map;

/**
 * Usage analytics: forwards page, session and event records to the Umeng agent and event counts
 * to the maker's usage log ({@link ReportClient}). While disabled nothing is recorded or sent.
 */
public class EventTracker {

    /**
     * Volatile so a change made on one thread is seen by calls on any other.
     */
    private static volatile boolean enabled = true;

    public static void setEnabled(boolean isEnabled) {
        enabled = isEnabled;
    }

    // ---------------------------------------------------------------- events

    /** Counts one occurrence of the event. */
    public static void onEvent(Context context, String eventId) {
        if (!enabled) {
            return;
        }
        MobclickAgent.onEvent(context, eventId);
        // ReportClient gets the event id only, here and in the attribute overload.
        ReportClient.reportEvent(context, eventId);
    }

    /** Counts the event with its attributes. */
    public static void onEvent(Context context, String eventId, Map<String, String> attributes) {
        if (!enabled) {
            return;
        }
        MobclickAgent.onEvent(context, eventId, attributes);
        ReportClient.reportEvent(context, eventId);
    }

    /**
     * Counts an action on a page, e.g. ("Bill_Receipt", "Click", "Add"): the page is the event and
     * the action/label pair its attribute.
     */
    public static void onEvent(Context context, String page, String action, String label) {
        // The map holds one entry, so one call records one action/label pair; the enabled check
        // happens in the overload it calls.
        Map<String, String> attributes = new HashMap<String, String>();
        attributes.put(action, label);
        onEvent(context, page, attributes);
    }

    /**
     * This alias and the others down to trackEventWithAttributes add no logic; each forwards its
     * arguments unchanged to an onEvent overload.
     */
    public static void trackEvent(Context context, String eventId) {
        onEvent(context, eventId);
    }

    public static void trackEvent(Context context, String page, String action, String label) {
        onEvent(context, page, action, label);
    }

    public static void logEvent(Context context, String eventId) {
        onEvent(context, eventId);
    }

    public static void logEvent(Context context, String page, String action, String label) {
        onEvent(context, page, action, label);
    }

    public static void onModuleEvent(Context context, String eventId) {
        onEvent(context, eventId);
    }

    public static void track(Context context, String page, String action, String label) {
        onEvent(context, page, action, label);
    }

    public static void trackAction(Context context, String page, String action, String label) {
        onEvent(context, page, action, label);
    }

    public static void trackPageEvent(Context context, String page, String action, String label) {
        onEvent(context, page, action, label);
    }

    public static void trackEventWithAttributes(Context context, String page, String action,
            String label) {
        onEvent(context, page, action, label);
    }

    // ---------------------------------------------------------------- pages and sessions

    public static void onPageStart(String pageName) {
        // Start and end each check the flag on their own, so a start recorded before disabling
        // gets no matching end sent.
        if (enabled) {
            MobclickAgent.onPageStart(pageName);
        }
    }

    public static void onPageEnd(String pageName) {
        if (enabled) {
            MobclickAgent.onPageEnd(pageName);
        }
    }

    public static void pageStart(String pageName) {
        onPageStart(pageName);
    }

    public static void pageEnd(String pageName) {
        onPageEnd(pageName);
    }

    /**
     * Session calls work like the page calls: checked per call and sent only to the Umeng agent.
     */
    public static void onResume(Context context) {
        if (enabled) {
            MobclickAgent.onResume(context);
        }
    }

    public static void onPause(Context context) {
        if (enabled) {
            MobclickAgent.onPause(context);
        }
    }

    public static void resumeActivity(Context context) {
        onResume(context);
    }

    public static void pauseActivity(Context context) {
        onPause(context);
    }

    // ---------------------------------------------------------------- errors and exit

    public static void reportError(Context context, Throwable error) {
        // Only the Umeng agent gets errors; ReportClient is not called.
        if (enabled) {
            MobclickAgent.reportError(context, error);
        }
    }

    /** Saves the agent's pending records before the process is killed. */
    public static void onKillProcess(Context context) {
        // Skipped while disabled, like every other call here.
        if (enabled) {
            MobclickAgent.onKillProcess(context);
        }
    }
}
