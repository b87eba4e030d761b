/*
 * Exercises the freight list on HomeActivity, its RepairFreightActivity edit screen and the
 * SelectAreaActivity picker, acting as a different supplier id in each test through as(). The
 * helpers need a fixed order: home() opens the list and waits for it, edit() moves to the edit
 * screen and pauses home, and save() checks the reply and resumes home so rows() reads the
 * reloaded list. pick() opens the picker from the intent the edit screen started, taps areas and
 * hands the result back by hand, passing both intents through a Parcel. Rows are compared as one
 * string, title then content, with line breaks in the content shown as '|'.
 */
package com.pelvinia.shgqfsupply.ui.freight;

import android.app.Dialog;
import android.content.Intent;
import android.os.Parcel;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.pelvinia.shgqfsupply.ProjectApplication;
import com.pelvinia.shgqfsupply.R;
import com.pelvinia.shgqfsupply.model.beans.UserObj;
import com.pelvinia.shgqfsupply.ui.HomeActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import static com.pelvinia.shgqfsupply.TestSupport.answered;
import static com.pelvinia.shgqfsupply.TestSupport.open;
import static com.pelvinia.shgqfsupply.TestSupport.started;
import static com.pelvinia.shgqfsupply.TestSupport.startServer;
import static com.pelvinia.shgqfsupply.TestSupport.toast;
import static com.pelvinia.shgqfsupply.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

/** Freight settings: the list, and its edit screen with the area picker, saved at the stand-in. */
@RunWith(RobolectricTestRunner.class)
public class FreightTest {

    /**
     * Title of the default row; every rows() result starts with it, followed by that row's
     * content.
     */
    private static final String DEFAULT_ROW = "默认（除指定外地区）运费";

    @Before
    public void setUp() {
        startServer();
    }

    /**
     * Replaces the user in ProjectApplication, so screens opened afterwards act for this supplier
     * id.
     */
    private static void as(String userid) {
        UserObj user = new UserObj();
        user.setUserid(userid);
        ProjectApplication.setUserData(user);
    }

    /** The home screen on the freight list, once loaded. */
    private static ActivityController<HomeActivity> home() {
        // setup() takes the screen through create, start and resume, so the controller can later
        // pause and resume it around the edit screen.
        ActivityController<HomeActivity> home = Robolectric.buildActivity(HomeActivity.class).setup();
        home.get().findViewById(R.id.ac_home_freight).performClick();
        waitFor(() -> home.get().findViewById(R.id.fr_freight_lv).getVisibility() == View.VISIBLE);
        return home;
    }

    /** The freight list's rows, title and content, one a line. */
    private static String rows(HomeActivity home) {
        StringBuilder out = new StringBuilder();
        // Every fragment is scanned because the freight fragment's index isn't fixed; leaving out
        // header and footer positions leaves only data rows.
        for (Fragment f : home.getSupportFragmentManager().getFragments()) {
            if (f instanceof FreightFragment) {
                ListView list = f.getView().findViewById(R.id.fr_freight_lv);
                for (int i = list.getHeaderViewsCount(); i < list.getCount() - list.getFooterViewsCount(); i++) {
                    // A fresh view per position reads rows that are scrolled out of sight too.
                    View row = list.getAdapter().getView(i, null, list);
                    out.append(((TextView) row.findViewById(R.id.ac_freight_lv_item_title)).getText())
                            .append(((TextView) row.findViewById(R.id.ac_freight_lv_item_content)).getText()
                                    .toString().replace('\n', '|')).append('\n');
                }
            }
        }
        return out.toString();
    }

    /** Opens the edit screen from the list, which the home screen leaves for it. */
    private static RepairFreightActivity edit(ActivityController<HomeActivity> home) {
        // The button only starts an intent; started() finds it, open() builds the screen, and home
        // is paused as it would be when covered.
        home.get().findViewById(R.id.fr_freight_btn_repair).performClick();
        RepairFreightActivity edit = open(started(RepairFreightActivity.class));
        home.pause();
        return edit;
    }

    /** Saves the edits; the home screen comes back. */
    private static void save(RepairFreightActivity edit, ActivityController<HomeActivity> home) {
        edit.findViewById(R.id.tv_right).performClick();
        // answered() comes before the toast check so the save reply has arrived; resuming home
        // makes the list load again.
        answered();
        assertEquals("运费修改成功", toast());
        home.resume();
    }

    /** An intent as the system hands it over: written to a parcel and read back. */
    private static Intent delivered(Intent intent) {
        // The round trip gives the receiver a new Intent with unmarshalled extras, so a screen
        // can't share objects with its sender and an extra that can't be written fails here.
        Parcel parcel = Parcel.obtain();
        intent.writeToParcel(parcel, 0);
        // Writing leaves the position at the end, so reading must start again from 0.
        parcel.setDataPosition(0);
        Intent copy = Intent.CREATOR.createFromParcel(parcel);
        parcel.recycle();
        return copy;
    }

    /** The edit screen's row for list index i (0 the default row), scrolled into view. */
    private static View row(RepairFreightActivity edit, int i) {
        ListView list = edit.findViewById(R.id.ac_repair_freight_lv);
        waitFor(() -> true);
        // Rows past the last visible position have no child view, so the list is scrolled to that
        // row first; row i sits after the header views.
        if (i + list.getHeaderViewsCount() > list.getLastVisiblePosition()) {
            list.setSelection(i + list.getHeaderViewsCount());
            waitFor(() -> true);
        }
        // The child index is the list position minus the first visible position; with one header,
        // row 3 and the first visible position at 2, it is child 2.
        return list.getChildAt(i + list.getHeaderViewsCount() - list.getFirstVisiblePosition());
    }

    private static String area(RepairFreightActivity edit, int i) {
        return ((TextView) row(edit, i).findViewById(R.id.ac_repair_freight_lv_item_choose_area)).getText().toString();
    }

    /**
     * Values go in the order goods number, goods money, weight number, weight money; 2, 12, 1, 6
     * later reads as "2件商品内，运费12元|每增加1公斤，运费增加6元".
     */
    private static void numbers(View row, String... values) {
        int[] ids = { R.id.ac_repair_freight_lv_item_goods_number, R.id.ac_repair_freight_lv_item_goods_money,
                R.id.ac_repair_freight_lv_item_weight_number, R.id.ac_repair_freight_lv_item_weight_money };
        for (int i = 0; i < ids.length; i++) {
            ((TextView) row.findViewById(ids[i])).setText(values[i]);
        }
    }

    /** Deletes the edit screen's row i, confirming it. */
    private static void delete(RepairFreightActivity edit, int i) {
        row(edit, i).findViewById(R.id.ac_repair_freight_lv_item_delete).performClick();
        Dialog confirm = ShadowDialog.getLatestDialog();
        // The title check makes sure the latest dialog is the delete confirmation.
        assertEquals("确认删除", ((TextView) confirm.findViewById(R.id.titleTv)).getText().toString());
        confirm.findViewById(R.id.yesBtn).performClick();
    }

    /** The picker's check box of an area, scrolled into view as a person would. */
    private static CheckBox box(SelectAreaActivity select, String name) {
        ListView list = select.findViewById(R.id.ac_select_area_lv);
        // The position is found in ProjectApplication.getAreaList(), which assumes the picker
        // lists areas in that order; the list scrolls only when that position is off screen.
        for (int p = 0; p < list.getCount(); p++) {
            if (name.equals(ProjectApplication.getAreaList().get(p).getName())
                    && (p < list.getFirstVisiblePosition() || p > list.getLastVisiblePosition())) {
                list.setSelection(p);
                waitFor(() -> true);
            }
        }
        // The visible rows are then matched by their shown name; an area still not found fails the
        // test with its name.
        for (int p = 0; p < list.getChildCount(); p++) {
            View r = list.getChildAt(p);
            if (name.equals(((TextView) r.findViewById(R.id.area_name_tv)).getText().toString())) {
                return r.findViewById(R.id.ac_select_area_lv_item_checkbox);
            }
        }
        throw new AssertionError(name);
    }

    /** The picker's state of an area: "taken" (can't be tapped), "ticked" or "free". */
    private static String state(SelectAreaActivity select, String name) {
        CheckBox box = box(select, name);
        // A check box that can't be clicked counts as taken, whether or not it is checked.
        return !box.isClickable() ? "taken" : box.isChecked() ? "ticked" : "free";
    }

    /** Opens the row's area picker, taps these areas (taken ones don't respond) and taps 完成. */
    private static SelectAreaActivity pick(RepairFreightActivity edit, int i, String... names) {
        row(edit, i).findViewById(R.id.ac_repair_freight_lv_item_choose_area).performClick();
        // The edit screen starts the picker for a result; the recorded intent both opens the
        // picker and carries the answer back.
        ShadowActivity.IntentForResult asked = shadowOf(edit).getNextStartedActivityForResult();
        SelectAreaActivity select = open(delivered(asked.intent));
        waitFor(() -> ((ListView) select.findViewById(R.id.ac_select_area_lv)).getChildCount() > 0);
        for (String name : names) {
            // The box is looked up again for the tap because scrolling may rebind the row views;
            // taken areas are skipped.
            if (box(select, name).isClickable()) {
                box(select, name).performClick();
            }
        }
        select.findViewById(R.id.tv_right).performClick();
        // The picker finishes only when it accepts the choice; otherwise no result is delivered,
        // and the caller can inspect the open picker and its toast.
        if (select.isFinishing()) {
            shadowOf(edit).receiveResult(asked.intent, shadowOf(select).getResultCode(),
                    delivered(shadowOf(select).getResultIntent()));
        }
        return select;
    }

    @Test
    public void editAddsAndDeletesRowsAndTheListShowsTheSavedRows() {
        as("20002");
        ActivityController<HomeActivity> home = home();
        // Supplier 20002 starts with only the default row.
        assertEquals(DEFAULT_ROW + "1件商品内，运费10元|每增加1公斤，运费增加5元\n", rows(home.get()));
        RepairFreightActivity edit = edit(home);
        edit.findViewById(R.id.ac_repair_freight_lv_footer_add).performClick();
        // A new row has no area yet, so its area cell shows the prompt.
        assertEquals("选择地区", area(edit, 1));
        pick(edit, 1, "北京", "天津");
        assertEquals("北京,天津", area(edit, 1));
        numbers(row(edit, 1), "2", "12", "1", "6");
        // The default row is edited after a row was added, checking that each row keeps its own
        // values.
        numbers(row(edit, 0), "1", "8", "1", "5");
        edit.findViewById(R.id.ac_repair_freight_lv_footer_add).performClick();
        pick(edit, 2, "上海");
        numbers(row(edit, 2), "3", "13", "2", "7");
        edit.findViewById(R.id.ac_repair_freight_lv_footer_add).performClick();
        pick(edit, 3, "广东");
        numbers(row(edit, 3), "4", "14", "3", "8");
        save(edit, home);
        String shanghai = "指定地区运费：上海|3件商品内，运费13元|每增加2公斤，运费增加7元\n";
        String saved = DEFAULT_ROW + "1件商品内，运费8元|每增加1公斤，运费增加5元\n"
                + "指定地区运费：北京,天津|2件商品内，运费12元|每增加1公斤，运费增加6元\n" + shanghai
                + "指定地区运费：广东|4件商品内，运费14元|每增加3公斤，运费增加8元\n";
        // Saved rows follow the default row in the order they were added.
        assertEquals(saved, rows(home.get()));

        // A fresh home screen loads from the server, so matching the same string shows the rows
        // were stored.
        home = home();
        assertEquals(saved, rows(home.get()));
        edit = edit(home);
        // a saved row is deleted at the server though an area picked before its own now comes first
        pick(edit, 3, "河北");
        delete(edit, 1);
        // getCount also counts header and footer views, so 5 covers the three rows left plus two
        // such views.
        assertEquals(5, ((ListView) edit.findViewById(R.id.ac_repair_freight_lv)).getCount());
        // After the first deletion the old row 3 (广东, now with 河北) is at index 2, so this removes
        // it and only 上海 remains.
        delete(edit, 2);
        // the row that moves up into the deleted row's view keeps its own numbers
        row(edit, 1);
        save(edit, home);
        // home() builds a new screen, so the list comes from the server after the save.
        assertEquals(DEFAULT_ROW + "1件商品内，运费8元|每增加1公斤，运费增加5元\n" + shanghai, rows(home().get()));
    }

    @Test
    public void savingNeedsAChangeAndAreasAndAnAreaBelongsToOneRowOfItsSupplier() {
        as("20001");
        ActivityController<HomeActivity> home = home();
        RepairFreightActivity edit = edit(home);
        edit.findViewById(R.id.tv_right).performClick();
        assertEquals("您还没有修改过任何东西", toast());
        edit.findViewById(R.id.ac_repair_freight_lv_footer_add).performClick();
        edit.findViewById(R.id.tv_right).performClick();
        assertEquals("请先选择好地区再保存", toast());
        // Tapping done with nothing ticked keeps the picker open and shows a toast.
        assertFalse(pick(edit, 1).isFinishing());
        assertEquals("必须选择1个地区", toast());
        pick(edit, 1, "北京", "上海");
        edit.findViewById(R.id.ac_repair_freight_lv_footer_add).performClick();
        // 北京 already belongs to row 1, so only 广东 is ticked; the returned picker is kept for the
        // state checks.
        SelectAreaActivity other = pick(edit, 2, "北京", "广东");
        // 上海 is also row 1's, while no row holds 天津.
        assertEquals("taken taken free", state(other, "北京") + " " + state(other, "上海") + " " + state(other, "天津"));
        assertEquals("北京,上海", area(edit, 1));
        assertEquals("广东", area(edit, 2));
        save(edit, home);

        // a saved row: its own areas ticked, the other row's taken; one area swapped for another
        edit = edit(home);
        // 上海 is unticked and 江苏 ticked, so the saved row becomes 北京,江苏.
        SelectAreaActivity again = pick(edit, 1, "上海", "江苏");
        assertEquals("ticked taken", state(again, "北京") + " " + state(again, "广东"));
        save(edit, home);
        // Rows saved without numbers show zeros in every field.
        assertEquals(DEFAULT_ROW + "1件商品内，运费10元|每增加1公斤，运费增加5元\n"
                + "指定地区运费：北京,江苏|0件商品内，运费0元|每增加0公斤，运费增加0元\n"
                + "指定地区运费：广东|0件商品内，运费0元|每增加0公斤，运费增加0元\n", rows(home().get()));

        // a deleted row frees the areas it holds, not one it gave up that another row took
        edit = edit(home);
        // Row 2 gives up 广东 for 海南, row 3 then takes 广东, and deleting row 2 frees only 海南.
        pick(edit, 2, "广东", "海南");
        edit.findViewById(R.id.ac_repair_freight_lv_footer_add).performClick();
        pick(edit, 3, "广东");
        delete(edit, 2);
        edit.findViewById(R.id.ac_repair_freight_lv_footer_add).performClick();
        // 广东 stays with row 3, so the new row can tick nothing and the picker refuses to finish.
        assertEquals("taken", state(pick(edit, 3, "广东"), "广东"));
        assertEquals("必须选择1个地区", toast());

        // another supplier in the same app: only its own rows take areas
        as("20006");
        edit = edit(home());
        edit.findViewById(R.id.ac_repair_freight_lv_footer_add).performClick();
        // Supplier 20006 can take 北京 even though supplier 20001 holds it.
        pick(edit, 1, "北京");
        assertEquals("北京", area(edit, 1));
    }

    @Test
    public void aPickerReturnsWhatIsTickedInItAndBackingOutChangesNothing() {
        as("20005");
        ActivityController<HomeActivity> home = home();
        RepairFreightActivity edit = edit(home);
        for (int i = 0; i < 3; i++) {
            edit.findViewById(R.id.ac_repair_freight_lv_footer_add).performClick();
        }
        // areas far apart in the picker, reached by scrolling past the taken and ticked ones
        pick(edit, 1, "上海", "云南");
        SelectAreaActivity second = pick(edit, 2, "上海", "广东", "广西", "北京", "海南");
        assertEquals("taken taken", state(second, "上海") + " " + state(second, "云南"));
        pick(edit, 3, "河北");
        save(edit, home);
        // A row's areas are saved in a fixed order, not tap order: taps on 广东, 广西, 北京, 海南 read
        // back as 北京,广东,广西,海南.
        String saved = DEFAULT_ROW + "1件商品内，运费10元|每增加1公斤，运费增加5元\n"
                + "指定地区运费：上海,云南|0件商品内，运费0元|每增加0公斤，运费增加0元\n"
                + "指定地区运费：北京,广东,广西,海南|0件商品内，运费0元|每增加0公斤，运费增加0元\n"
                + "指定地区运费：河北|0件商品内，运费0元|每增加0公斤，运费增加0元\n";
        assertEquals(saved, rows(home.get()));

        edit = edit(home);
        SelectAreaActivity again = pick(edit, 2, "广西");
        // In a saved row its own 海南 is ticked, row 1 holds 云南, and 广西 is free because the tap just
        // unticked it.
        assertEquals("ticked taken free", state(again, "海南") + " " + state(again, "云南") + " " + state(again, "广西"));
        ((TextView) row(edit, 1).findViewById(R.id.ac_repair_freight_lv_item_goods_money)).setText("99");
        // Backing out of the edit screen throws away both the picker's change and the typed 99,
        // which the list and a reopened edit screen confirm.
        edit.onBackPressed();
        home.resume();
        assertEquals(saved, rows(home.get()));
        edit = edit(home);
        assertEquals("0", ((TextView) row(edit, 1).findViewById(R.id.ac_repair_freight_lv_item_goods_money)).getText().toString());
        edit.findViewById(R.id.tv_right).performClick();
        // Nothing differs from what was saved, so saving is refused again.
        assertEquals("您还没有修改过任何东西", toast());
    }
}
