package com.priberix.partner.framework.page.devtools;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.priberix.garouter.navigator.GANavigator;
import com.priberix.partner.framework.AppTestCase;
import com.priberix.partner.framework.R;
import com.priberix.partner.framework.page.devtools.weiget.DevToolsItem;

import org.junit.Test;

/** The developer tools menu (opened by its class name) and the pages it leads to. */
public class DevToolsTest extends AppTestCase {

    private DevToolsPage openMenu() throws InterruptedException {
        agreeToPrivacy();
        start(new Intent());
        idle(1600);
        // The menu is routed to only after loginPage, another inherited helper, has run.
        loginPage();
        GANavigator.getInstance().forward("app://com.priberix.partner.framework.page.devtools.DevToolsPage");
        waitFor("the tools menu", () -> top() instanceof DevToolsPage);
        return (DevToolsPage) top();
    }

    private static String label(View item) {
        // A DevToolsItem shows its name in its tv_name text view.
        return ((TextView) item.findViewById(R.id.tv_name)).getText().toString();
    }

    private void back(View menu) throws InterruptedException {
        GANavigator.getInstance().backward();
        // Compares by identity, so the wait ends only when the original menu instance is back on
        // top.
        waitFor("the tools menu", () -> top() == menu);
    }

    @Test
    public void menuLeadsToSchemeMockAndRnEnvironmentPages() throws Exception {
        DevToolsPage menu = openMenu();

        menu.findViewById(R.id.dti_scheme).performClick();
        waitFor("the scheme page", () -> top() instanceof DevSchemePage);
        EditText input = top().findViewById(R.id.et_input);
        top().findViewById(R.id.tv_rn).performClick();
        assertEquals("rn://", input.getText().toString());
        top().findViewById(R.id.tv_clear).performClick();
        assertEquals("", input.getText().toString());
        back(menu);

        // The mock configuration is offered only while the mock switch is on.
        DevToolsItem mock = menu.findViewById(R.id.dti_mock);
        View mockConfig = menu.findViewById(R.id.dti_mock_arr);
        assertEquals(View.GONE, mockConfig.getVisibility());
        mock.getSwitch().setChecked(true);
        assertEquals(View.VISIBLE, mockConfig.getVisibility());
        mockConfig.performClick();
        waitFor("the mock page", () -> top() instanceof DevToolsMockConfigPage);
        // The first item on the mock page is the /app/login entry, shown with its edit control
        // visible.
        assertEquals("/app/login", label(top().findViewById(R.id.dti_1)));
        assertEquals(View.VISIBLE, top().findViewById(R.id.dti_1).findViewById(R.id.tv_edit).getVisibility());
        back(menu);
        mock.getSwitch().setChecked(false);
        assertEquals(View.GONE, mockConfig.getVisibility());

        menu.findViewById(R.id.dti_env).performClick();
        waitFor("the RN environment page", () -> top() instanceof DevToolsRNEnvPage);
        // The title is turned into a String because getTitle returns a CharSequence.
        assertEquals("RN环境切换", String.valueOf(((Toolbar) top().findViewById(R.id.toolbar)).getTitle()));
    }
}
