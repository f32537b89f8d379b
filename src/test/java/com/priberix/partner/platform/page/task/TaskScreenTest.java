package com.priberix.partner.platform.page.task;

import android.app.Dialog;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;
import com.priberix.garouter.navigator.GANavigator;
import com.priberix.partner.framework.AppTestCase;
import com.priberix.partner.framework.model.UserInfo;
import com.priberix.partner.framework.util.biz.BizInfoManager;
import com.priberix.partner.framework.util.unReadInfo.PullUnReadInfoMessage;
import com.priberix.partner.platform.page.home.OSHomePage;
import com.priberix.partner.platform.page.task.adapter.MessageUnReadRvAdapter;
import com.priberix.partner.platform.page.task.adapter.TaskRvAdapter;
import com.priberix.partner.platform.view.ViewPagerFixed;
import com.priberix.wm.os.R;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;

/**
 * The home's task screen against the backend stand-in: the user's tasks, unread messages, opening
 * one (marked read on the server) and the unread count the home pulls.
 */
public class TaskScreenTest extends AppTestCase {
    private static final String TASK_DETAIL = "rn://personalcenter/personalcenter.jsbundle/PCTaskDetailPage?taskId=T1";

    private OSTaskPage tasks;

    @Before
    public void forgetUnreadCount() throws Exception {
        java.lang.reflect.Field f = PullUnReadInfoMessage.class.getDeclaredField("unReadInfo");
        f.setAccessible(true);
        f.set(null, null);
    }

    /** Logs in and swipes to the task screen (HN, home, tasks). */
    private OSTaskPage taskScreen() throws Exception {
        return swipeTo(loggedIn().findViewById(R.id.vp), 2);
    }

    private OSTaskPage swipeTo(ViewPagerFixed pager, int item) {
        pager.setCurrentItem(item);
        // The pager settles in its draw passes, which Robolectric doesn't run.
        for (int i = 0; i < 10; i++) {
            idle(50);
            pager.computeScroll();
        }
        for (int i = 0; i < pager.getChildCount(); i++) {
            if (pager.getChildAt(i) instanceof OSTaskPage) {
                tasks = (OSTaskPage) pager.getChildAt(i);
            }
        }
        return tasks;
    }

    private RecyclerView list(int tab) {
        return tasks.getAdapter().getComponents().get(tab).findViewById(R.id.taskContainer);
    }

    private RecyclerView messages() throws InterruptedException {
        ((TabLayout) tasks.findViewById(R.id.taskTabLayout)).getTabAt(1).select();
        RecyclerView rv = list(1);
        waitFor("the unread messages", () -> rv.getAdapter().getItemCount() > 0);
        return rv;
    }

    private static String title(RecyclerView rv, int position) {
        rv.scrollToPosition(position);
        idle(50);
        RecyclerView.ViewHolder row = rv.findViewHolderForAdapterPosition(position);
        return row == null ? null : String.valueOf(((TextView) row.itemView.findViewById(R.id.typeTaskName)).getText());
    }

    private static void click(RecyclerView rv, int position) {
        title(rv, position);
        rv.findViewHolderForAdapterPosition(position).itemView.performClick();
    }

    private static String topUrl() {
        return GANavigator.getInstance().getTopPageHolder().pageUrl;
    }

    @Test
    public void taskScreenListsTheUsersTasksAndUnreadMessages() throws Exception {
        taskScreen();
        RecyclerView todo = list(0);
        waitFor("the tasks", () -> todo.getAdapter().getItemCount() == 2);
        assertEquals("巡店任务", title(todo, 0));

        RecyclerView rv = messages();
        // zhangsan's four unread messages; lisi's is not among them.
        assertEquals(4, rv.getAdapter().getItemCount());
        assertEquals("任务提醒", title(rv, 0));

        click(todo, 0);
        waitFor("the task platform", () -> "rn://TaskPlatform/TaskPlatform.jsbundle/Home".equals(topUrl()));
    }

    @Test
    public void draggingAtTheListsEndLoadsTheNextPageOnce() throws Exception {
        for (int i = 0; i < 21; i++) {
            backend.sendMessage("zhangsan", "新任务" + i, TASK_DETAIL, 101);
        }
        taskScreen();
        RecyclerView rv = messages();
        assertEquals(20, rv.getAdapter().getItemCount());
        title(rv, 19);
        // A slow drag at the end: the list goes dragging, then idle, before the next page comes in.
        float x = rv.getWidth() / 2f, y = rv.getHeight() / 2f;
        rv.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
        rv.dispatchTouchEvent(MotionEvent.obtain(0, 1000, MotionEvent.ACTION_MOVE, x, y - 200, 0));
        rv.dispatchTouchEvent(MotionEvent.obtain(0, 2000, MotionEvent.ACTION_UP, x, y - 200, 0));
        waitFor("the second page", () -> rv.getAdapter().getItemCount() >= 25);
        idle(500);
        assertEquals(25, rv.getAdapter().getItemCount());
    }

    @Test
    public void clearingTheMessagesEmptiesTheList() throws Exception {
        taskScreen();
        RecyclerView rv = messages();
        title(rv, 0);
        ((MessageUnReadRvAdapter) rv.getAdapter()).clear();
        idle(500);
        assertEquals(0, rv.getChildCount());
    }

    @Test
    public void openingAMessageShowsItsDetailAndMarksItRead() throws Exception {
        taskScreen();
        RecyclerView rv = messages();
        click(rv, 0);
        waitFor("the task detail", () -> TASK_DETAIL.equals(topUrl()));
        waitFor("the row to go", () -> rv.getAdapter().getItemCount() == 3);
        // The detail's bundle (not served here) goes back through the navigator.
        GANavigator.getInstance().backward();
        waitFor("home again", () -> top() instanceof OSHomePage);

        // A message of the user's other store: the app asks to switch to it, then opens it.
        click(rv, 2);
        waitFor("the switch prompt", () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        clickDialogRight();
        waitFor("the message detail", () -> "rn://messageCenter/messageCenter.jsbundle/MessageDetail?msgId=5".equals(topUrl()));
        assertEquals(102L, BizInfoManager.Companion.getInstance().getStoreInfo().id);
        // The tasks are the user's in that store now.
        tasks.refreshTab(0, 2);
        TaskRvAdapter todo = (TaskRvAdapter) list(0).getAdapter();
        waitFor("the store's tasks", () -> todo.getCurrentList().size() == 1 && "收货任务".equals(todo.getCurrentList().get(0).getTemplateName()));
        // The server has both as read: back on the list, a reload brings the other two only.
        GANavigator.getInstance().backward();
        waitFor("home again", () -> top() instanceof OSHomePage);
        tasks.refreshTab(1, 2);
        waitFor("the reload", () -> rv.getAdapter().getItemCount() == 2 && "审批通过".equals(title(rv, 0)));
    }

    @Test
    public void homePullsTheUnreadCountAndTheTaskScreenReloadsItsMessages() throws Exception {
        ViewPagerFixed pager = loggedIn().findViewById(R.id.vp);
        waitFor("the unread count", () -> PullUnReadInfoMessage.getUnReadInfo() != null);
        assertEquals(4, PullUnReadInfoMessage.getUnReadInfo().getUnread());
        assertEquals(2, PullUnReadInfoMessage.getUnReadInfo().getUndone());

        // The task screen leaves the pager while HN shows; settling on it again reloads the messages.
        swipeTo(pager, 0);
        swipeTo(pager, 2);
        waitFor("the messages", () -> list(1).getAdapter().getItemCount() == 4);
        RecyclerView rv = messages();
        backend.sendMessage("zhangsan", "新任务", TASK_DETAIL, 101);
        ((TabLayout) tasks.findViewById(R.id.taskTabLayout)).getTabAt(1).select();
        waitFor("the new message", () -> rv.getAdapter().getItemCount() == 5);
    }

    @Test
    public void aMessageOfAnotherVendorsStoreSwitchesTheLoginToThatVendor() throws Exception {
        taskScreen();
        String detail = "rn://messageCenter/messageCenter.jsbundle/MessageDetail?msgId=6";
        RecyclerView rv = messages();
        backend.sendMessage("zhangsan", "优选到货提醒", detail, 201);
        tasks.refreshTab(1, 2);
        waitFor("the new message", () -> rv.getAdapter().getItemCount() == 5);
        click(rv, 4);
        // The session is live: the app asks before the server moves it to the other vendor.
        waitFor("the vendor prompt", () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        Dialog prompt = ShadowDialog.getLatestDialog();
        clickDialogRight();
        waitFor("the store prompt", () -> ShadowDialog.getLatestDialog() != prompt && ShadowDialog.getLatestDialog().isShowing());
        clickDialogRight();
        waitFor("the message detail", () -> detail.equals(topUrl()));
        UserInfo user = BizInfoManager.Companion.getInstance().getUserInfo();
        assertEquals(3L, user.userInfo.venderId);
        assertEquals("优选商家", user.userInfo.venderName);
        assertEquals(201L, BizInfoManager.Companion.getInstance().getStoreInfo().id);
    }

    @Test
    public void messagesTheAppCannotOpenStayUnread() throws Exception {
        taskScreen();
        RecyclerView rv = messages();
        // Only the PC can handle the approval.
        click(rv, 1);
        waitFor("the PC hint", () -> "该任务只能在PC端处理".equals(toastText()));
        // The third message belongs to a store the user has no right to.
        click(rv, 2);
        waitFor("the refusal", () -> "没有对应商家门店权限,请联系运营人员!".equals(toastText()));
        assertEquals(4, rv.getAdapter().getItemCount());
        tasks.refreshTab(1, 2);
        idle(500);
        waitFor("the reload", () -> rv.getAdapter().getItemCount() == 4);
    }
}
