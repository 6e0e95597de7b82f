package cn.aigestudio.datepicker.bizs.calendars;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

/** Stand-in for the DatePicker library's DPCManager (not served by any registry): holds the 'yyyy-M-d' dates to decorate. */
public class DPCManager {
    private static final DPCManager INSTANCE = new DPCManager();
    private final Set<String> decorBG = new HashSet<String>();

    public static DPCManager getInstance() {
        return INSTANCE;
    }

    public synchronized void setDecorBG(List<String> dates) {
        decorBG.clear();
        if (dates != null) decorBG.addAll(dates);
    }

    /** Whether date ('yyyy-M-d') was given to setDecorBG. */
    public synchronized boolean isDecorBG(String date) {
        return decorBG.contains(date);
    }
}
