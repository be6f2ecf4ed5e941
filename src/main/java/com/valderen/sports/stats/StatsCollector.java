package com.valderen.sports.stats;

import android.content.Context;
import android.content.Intent;

import com.valderen.sports.service.StatsService;

/**
 * Reports screens and events: each report is handed to StatsService, which passes it on to the
 * analytics services on its own thread.
 */
public class StatsCollector {

    public static void screen(Context context, String screen) {
        Intent intent = new Intent(context, StatsService.class);
        intent.putExtra(StatsService.ARG_OP, StatsService.OP_SCREEN);
        intent.putExtra(StatsService.ARG_SCREEN, screen);
        context.startService(intent);
    }

    public static void event(Context context, String screen, String event) {
        event(context, screen, event, null);
    }

    public static void event(Context context, String screen, String event, String label) {
        Intent intent = new Intent(context, StatsService.class);
        intent.putExtra(StatsService.ARG_OP, StatsService.OP_EVENT);
        intent.putExtra(StatsService.ARG_SCREEN, screen);
        intent.putExtra(StatsService.ARG_EVENT, event);
        intent.putExtra(StatsService.ARG_LABEL, label);
        context.startService(intent);
    }
}
