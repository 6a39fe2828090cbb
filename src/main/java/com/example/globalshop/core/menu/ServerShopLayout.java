/*
 * Fixed coordinates and sizes for the server shop screen and its ServerShopMenu slots, on a 320 by
 * 240 area. The layout has a column of list rows on the left, a panel on the right, a tab row at
 * the top and a nine-slot row at the bottom. Many panel values are derived from PANEL_X, PANEL_Y
 * and P_X, so moving the panel moves everything placed inside it.
 */
package com.example.globalshop.core.menu;

/**
 * 服务器商店布局常量。
 */
public final class ServerShopLayout {
    public static final int GUI_WIDTH = 320;
    public static final int GUI_HEIGHT = 240;

    public static final int TITLE_X = 8;
    public static final int TITLE_Y = 8;
    public static final int BALANCE_RIGHT = 312;
    public static final int BALANCE_MAX_W = 140;

    public static final int TAB_Y = 24;
    public static final int TAB_H = 16;
    /**
     * Tabs sit side by side with 2 between them: sale spans 8 to 58, recycle 60 to 118 and manage
     * 120 to 170.
     */
    public static final int TAB_SALE_X = 8;
    public static final int TAB_SALE_W = 50;
    public static final int TAB_RECYCLE_X = 60;
    public static final int TAB_RECYCLE_W = 58;
    public static final int TAB_MANAGE_X = 120;
    public static final int TAB_MANAGE_W = 50;
    public static final int PAGE_PREV_X = 176;
    public static final int PAGE_BTN_W = 14;
    public static final int PAGE_TEXT_X = 194;
    public static final int PAGE_NEXT_X = 220;
    public static final int REFRESH_X = 264;
    public static final int REFRESH_W = 48;
    public static final int SEPARATOR_Y = 42;

    public static final int LIST_X = 8;
    public static final int LIST_Y = 46;
    public static final int LIST_W = 142;
    public static final int ROW_H = 16;
    /**
     * Eight rows of 16 starting at LIST_Y 46 end at 174, just above INV_ROW_Y 178.
     */
    public static final int ROWS = 8;
    public static final int ROW_ICON_DX = 2;
    public static final int ROW_ICON_DY = 0;
    public static final int ROW_TEXT_DX = 26;
    public static final int ROW_TEXT_DY = 4;
    public static final int ROW_PRICE_RIGHT = 138;

    public static final int PANEL_X = 154, PANEL_Y = 46, PANEL_W = 158, PANEL_H = 144;
    public static final int P_X = PANEL_X + 4;
    /**
     * With PANEL_X 154 and PANEL_W 158 this is 308, which is 4 in from the panel's right edge at
     * 312; P_X is 158.
     */
    public static final int PANEL_RIGHT = PANEL_X + PANEL_W - 4;
    public static final int PANEL_INNER = PANEL_W - 10;
    public static final int P_ICON_X = P_X;
    public static final int P_ICON_Y = PANEL_Y + 2;
    public static final int P_ICON_SIZE = 16;
    public static final int P_ICON_TEXT_DX = P_ICON_SIZE + 12;
    public static final int P_NAME_Y = PANEL_Y + 4;
    public static final int P_ENCH_Y = PANEL_Y + 16;
    public static final int P_R1_Y = PANEL_Y + 32, P_R2_Y = PANEL_Y + 44, P_R3_Y = PANEL_Y + 56;
    public static final int P_R4_Y = PANEL_Y + 68, P_R5_Y = PANEL_Y + 80;
    public static final int QTY_Y = PANEL_Y + 96;
    public static final int QTY_BTN_W = 16;
    public static final int QTY_MINUS_X = P_X;
    /**
     * The quantity controls chain left to right with gaps of 4: minus at 158, box at 178, plus at
     * 222 and label at 242. Changing QTY_BTN_W or QTY_BOX_W shifts every control after it.
     */
    public static final int QTY_BOX_X = QTY_MINUS_X + QTY_BTN_W + 4;
    public static final int QTY_BOX_W = 40;
    public static final int QTY_PLUS_X = QTY_BOX_X + QTY_BOX_W + 4;
    public static final int QTY_LABEL_X = QTY_PLUS_X + QTY_BTN_W + 4;
    public static final int P_HINT2_Y = PANEL_Y + 106;
    public static final int P_HINT_Y = PANEL_Y + 118;

    public static final int TEMPLATE_SLOT_X = PANEL_X + 4;
    public static final int TEMPLATE_SLOT_Y = PANEL_Y + 30;

    public static final int INV_X = 8;
    public static final int INV_ROW_Y = 178;
    /**
     * ServerShopMenu places these nine slots 18 apart starting from INV_X, so the last one starts
     * at 152.
     */
    public static final int INV_COLUMNS = 9;

    public static final int MANAGE_PANEL_H = 130;
    public static final int HELD_NAME_X = PANEL_X + 26;
    public static final int HELD_NAME_Y = PANEL_Y + 34;
    public static final int FIELD_LABEL_X = P_X;
    /**
     * Fields start at 214 and, with width 94, end at 308, which matches PANEL_RIGHT.
     */
    public static final int FIELD_X = P_X + 56;
    public static final int FIELD_W = 94;
    public static final int FIELD_H = 14;
    public static final int FIELD_SELL_Y = PANEL_Y + 50;
    public static final int FIELD_BUYBACK_Y = PANEL_Y + 64;
    public static final int FIELD_BUNDLE_Y = PANEL_Y + 78;
    public static final int FIELD_LIMIT_Y = PANEL_Y + 92;
    public static final int BUTTON_Y = PANEL_Y + 158;
    public static final int BUTTON_H = 18;
    public static final int BUY_X = PANEL_X + 38;
    public static final int BUY_W = 120;
    public static final int RECYCLE_ONE_X = LIST_X;
    public static final int RECYCLE_ONE_W = 88;
    public static final int RECYCLE_ALL_X = LIST_X + 92;
    public static final int RECYCLE_ALL_W = 88;
    public static final int ADMIN_SAVE_X = LIST_X + 76;
    public static final int ADMIN_SAVE_W = 108;
    public static final int ADMIN_REMOVE_X = ADMIN_SAVE_X + ADMIN_SAVE_W + 4;
    /**
     * This width is computed so that the remove button ends at the panel's right edge:
     * ADMIN_REMOVE_X is 84 + 108 + 4 = 196, which gives 154 + 158 - 196 = 116.
     */
    public static final int ADMIN_REMOVE_W = PANEL_X + PANEL_W - ADMIN_REMOVE_X;
    public static final int STATUS_Y = GUI_HEIGHT - 12;

    private ServerShopLayout() {}
}
