/*
 * Opens the bridge's date, time, month, week, calendar and linked-selector dialogs. It sets their
 * NumberPicker columns or taps a day, then checks the JavaScript call each dialog answers with.
 * Dialogs are found through the latest shown dialog view, and the 确定 button confirms a choice.
 */
package com.valvozo.h5.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.valvozo.h5.utils.AppContextUtils;
import com.valvozo.web.R;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;

import java.time.DayOfWeek;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;

public class PickerTest extends PageTestBase {

    /** The shown dialog's visible columns, set to the given values, then 确定. */
    private static void pick(int... values) {
        // Only visible columns count, and their number must equal the number of values given, so a
        // column that is hidden when it is expected makes the assertion fail.
        View dialog = latestDialogView();
        List<NumberPicker> columns = new ArrayList<>();
        for (NumberPicker picker : all(dialog, NumberPicker.class, new ArrayList<NumberPicker>())) {
            if (picker.getVisibility() == View.VISIBLE) {
                columns.add(picker);
            }
        }
        assertEquals(values.length, columns.size());
        for (int i = 0; i < values.length; i++) {
            // These are raw picker values: real years, months and hours for the date and time
            // dialogs, but row indexes for the week and selector columns.
            columns.get(i).setValue(values[i]);
        }
        withText(dialog, "确定").performClick();
    }

    /**
     * Unlike pick, this counts hidden pickers too, so the index runs over every picker in the
     * dialog.
     */
    private static String[] column(int index) {
        return all(latestDialogView(), NumberPicker.class, new ArrayList<NumberPicker>()).get(index).getDisplayedValues();
    }

    /**
     * Answers are zero-padded: month 3 and day 7 give "03" and "07", and 8, 5, 9 give "08:05:09".
     */
    @Test
    public void dateTimeAndMonthAnswerInTheirFormats() {
        app.selectDate("{\"callback\":\"onDate\"}");
        pick(2026, 3, 7);
        assertEquals("javascript:try{onDate('2026-03-07')}catch(e){}", lastLoad());
        app.selectTime("{\"callback\":\"onTime\"}");
        pick(8, 5, 9);
        assertEquals("javascript:try{onTime('08:05:09')}catch(e){}", lastLoad());
        app.selectYearMonth("{\"callback\":\"onMonth\"}");
        pick(2025, 11);
        assertEquals("javascript:try{onMonth('2025-11')}catch(e){}", lastLoad());
    }

    /**
     * The week dialog opens on the week holding today. Weeks run Monday to Sunday and are numbered
     * (Monday's day of year - 1) / 7 + 1.
     */
    @Test
    public void weekOpensAtTodaysWeekAndAnswersYearAndWeekRange() {
        LocalDate monday = LocalDate.now().with(DayOfWeek.MONDAY);
        LocalDate sunday = monday.plusDays(6);
        app.selectWeek("{\"callback\":\"onWeek\"}");
        withText(latestDialogView(), "确定").performClick();
        assertEquals("javascript:try{onWeek('" + monday.getYear() + "年第" + ((monday.getDayOfYear() - 1) / 7 + 1) + "周 "
                + monday.getMonthValue() + "月" + monday.getDayOfMonth() + "日 - " + sunday.getMonthValue() + "月"
                + sunday.getDayOfMonth() + "日')}catch(e){}", lastLoad());
        app.selectWeek("{\"callback\":\"onWeek\"}");
        // The year column is indexed from 1900 and the week column from 0. Index 49 in 2026 is
        // week 50: its Monday, 14 December, is day 348, and (348 - 1) / 7 + 1 = 50.
        pick(2026 - 1900, 49);
        assertEquals("javascript:try{onWeek('2026年第50周 12月14日 - 12月20日')}catch(e){}", lastLoad());
    }

    /**
     * 1 January 1900 is a Monday, so week 1 of 1900 starts there. The last week of 2025 starts on
     * Monday 29 December (day 363, week 52) and ends in January, so week 1 of 2026 begins on 5
     * January. 2024 starts on a Monday, and its 30 December is day 365, which gives 53 weeks.
     */
    @Test
    public void weeksStartOnMondayAndBelongToTheYearOfTheirMonday() {
        app.selectWeek("{\"callback\":\"onWeek\"}");
        NumberPicker years = all(latestDialogView(), NumberPicker.class, new ArrayList<NumberPicker>()).get(0);
        // The year column lists 200 years from 1900, so its values run from 0 to 199, and weeksOf
        // turns a year into its index.
        assertEquals("1900年", column(0)[0]);
        assertEquals(200, column(0).length);
        assertEquals("第1周 1月1日 - 1月7日", weeksOf(years, 1900)[0]);
        String[] weeks2025 = weeksOf(years, 2025);
        assertEquals("第52周 12月29日 - 1月4日", weeks2025[weeks2025.length - 1]);
        assertEquals("第1周 1月5日 - 1月11日", weeksOf(years, 2026)[0]);
        assertEquals(53, weeksOf(years, 2024).length);
    }

    private static String[] weeksOf(NumberPicker years, int year) {
        // Setting the year column refills the week column, which is then read as the second
        // picker.
        years.setValue(year - 1900);
        return column(1);
    }

    /**
     * Native graphics are needed so that drawing the day cell yields real pixels for checking the
     * mark's colour.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void calendarShowsTheMonthMarkedAndAnswersTheTappedDay() {
        app.selectCalendar("{\"callback\":\"onDay\",\"params\":\"2026-12-07\"}");
        View dialog = latestDialogView();
        assertNotNull(withText(dialog, "2026年12月"));
        TextView seventh = withText(dialog, "7");
        Bitmap cell = Bitmap.createBitmap(seventh.getWidth(), seventh.getHeight(), Bitmap.Config.ARGB_8888);
        seventh.draw(new Canvas(cell));
        // The given day is marked in pink, sampled at the middle of the cell, a quarter of the way
        // down.
        assertEquals(AppContextUtils.getColor(R.color.pink), cell.getPixel(seventh.getWidth() / 2, 1 + seventh.getHeight() / 4));
        // The day in the answer is not zero-padded: tapping 9 gives "2026-12-9", although the
        // given date was "2026-12-07".
        withText(dialog, "9").performClick();
        assertEquals("javascript:try{onDay('2026-12-9')}catch(e){}", lastLoad());

        // no date: today's month
        app.selectCalendar("{\"callback\":\"onDay\"}");
        LocalDate today = LocalDate.now();
        assertNotNull(withText(latestDialogView(), today.getYear() + "年" + today.getMonthValue() + "月"));
    }

    /**
     * Each selected id sets the row of that id within the chosen parent. "b" is row 1 of data,
     * "b2" is row 1 of b's children and "b22" is row 1 of b2's children, so every column starts at
     * 1.
     */
    @Test
    public void selectorShowsLinkedColumnsFromTheGivenIdsAndAnswersTheChoice() {
        app.selector("{\"level\":\"3\",\"callback\":\"onArea\",\"selected\":[\"b\",\"b2\",\"b22\"],\"data\":["
                + "{\"id\":\"a\",\"text\":\"甲\",\"childs\":[{\"id\":\"a1\",\"text\":\"甲一\",\"childs\":[{\"id\":\"a11\",\"text\":\"甲一一\"}]}]},"
                + "{\"id\":\"b\",\"text\":\"乙\",\"childs\":[{\"id\":\"b1\",\"text\":\"乙一\",\"childs\":[{\"id\":\"b11\",\"text\":\"乙一一\"}]},"
                + "{\"id\":\"b2\",\"text\":\"乙二\",\"childs\":[{\"id\":\"b21\",\"text\":\"乙二一\"},{\"id\":\"b22\",\"text\":\"乙二二\"}]}]}]}");
        List<NumberPicker> columns = all(latestDialogView(), NumberPicker.class, new ArrayList<NumberPicker>());
        assertEquals(1, columns.get(0).getValue());
        assertEquals(1, columns.get(1).getValue());
        assertEquals(1, columns.get(2).getValue());
        assertEquals("乙二二", column(2)[1]);
        pick(1, 1, 0);
        // The answer is a JSON array with one {id, text} per level, sent without the try/catch
        // wrapper that the other pickers use.
        assertEquals("javascript:onArea([{\"id\":\"b\",\"text\":\"乙\"},{\"id\":\"b2\",\"text\":\"乙二\"},{\"id\":\"b21\",\"text\":\"乙二一\"}])", lastLoad());

        // Without "selected", every column starts at row 0, so confirming at once answers a and
        // a8.
        app.selector("{\"level\":\"2\",\"callback\":\"onShift\",\"data\":[{\"id\":\"a\",\"text\":\"早班\",\"childs\":["
                + "{\"id\":\"a8\",\"text\":\"8点\"},{\"id\":\"a9\",\"text\":\"9点\"}]},"
                + "{\"id\":\"b\",\"text\":\"晚班\",\"childs\":[{\"id\":\"b20\",\"text\":\"20点\"},{\"id\":\"b21\",\"text\":\"21点\"}]}]}");
        withText(latestDialogView(), "确定").performClick();
        assertEquals("javascript:onShift([{\"id\":\"a\",\"text\":\"早班\"},{\"id\":\"a8\",\"text\":\"8点\"}])", lastLoad());

        // rows without children answer only the levels they have
        String cities = "{\"level\":\"3\",\"callback\":\"onCity\",\"data\":[{\"id\":\"m\",\"text\":\"澳门\"},"
                + "{\"id\":\"g\",\"text\":\"广东\",\"childs\":[{\"id\":\"dg\",\"text\":\"东莞\"}]}]}";
        // The first row, "m", has no children, so confirming at once answers only one level,
        // although level is 3.
        app.selector(cities);
        withText(latestDialogView(), "确定").performClick();
        assertEquals("javascript:onCity([{\"id\":\"m\",\"text\":\"澳门\"}])", lastLoad());
        app.selector(cities);
        // With level 3, three columns are still expected to be visible. Choosing row 1 answers g
        // and its one child, which is two levels.
        pick(1, 0, 0);
        assertEquals("javascript:onCity([{\"id\":\"g\",\"text\":\"广东\"},{\"id\":\"dg\",\"text\":\"东莞\"}])", lastLoad());

        // Level 1 shows a single column.
        app.selector("{\"level\":\"1\",\"callback\":\"onOne\",\"data\":[{\"id\":\"x\",\"text\":\"X\"},{\"id\":\"y\",\"text\":\"Y\"}]}");
        pick(1);
        assertEquals("javascript:onOne([{\"id\":\"y\",\"text\":\"Y\"}])", lastLoad());
    }
}
