/*
 * Drives the menu screen from the drawer and checks every menu entry the activity loaded against
 * it: each name must appear on screen after the previous one, and tapping it must open a detail
 * that shows its content, its price followed by 円 and its name, before back returns to the list
 * for the next entry.
 */
package jp.gartador.oakhair;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.List;

import jp.gartador.oakhair.data.ShopMenuDataList;

import org.junit.Test;

public class MenuTest extends AppTestBase {

    @Test
    public void theMenuListOpensEachItemsDetail() {
        RootActivityImpl root = launchAs(createUser());
        root.move_page("Drawer", "move_menu", null);
        device.settle();

        List<ShopMenuDataList.MenuData> menus = RootActivityImpl.menu_list.getMenu_Data_List();
        assertEquals(5, menus.size());
        int last = -1;
        for (ShopMenuDataList.MenuData menu : menus) {
            // listed in the shop's order, each opening its own detail
            int at = device.texts().indexOf(menu.getMenu_Name());
            // at > last holds only when this name comes later in the screen's text list than the
            // previous one, so the list must be shown in the loaded order; the name is the failure
            // message.
            assertTrue(menu.getMenu_Name(), at > last);
            last = at;
            device.tap(menu.getMenu_Name());
            List<String> detail = device.texts();
            assertTrue(detail.contains(menu.getMenu_Content()));
            assertTrue(detail.contains(menu.getMenu_Price() + "円"));
            assertTrue(detail.contains(menu.getMenu_Name()));
            device.back();
        }
    }
}
