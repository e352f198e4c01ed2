/*
 * Maps each visual theme to Android resource ids for its screens and keeps the player's choice in
 * preferences. Each enum entry overrides every abstract getter, so a new getter has to be added to
 * both THEME_1 and THEME_2. The companion resolves the saved id through a map built from the
 * entries. It records a choice in analytics before storing it and turns the resolved theme into
 * SDKTheme settings for the SDK's screens. Property forms at the end expose the same getters and
 * reuse some of them for further screen roles.
 */
package app.theme

import analytics.Analytics
import app.util.FontLoader
import prefs.PreferenceStore
import com.selrivio.inappmarket.data.entity.IAMSDKTheme
import com.selrivio.sdk.R
import com.selrivio.sdk.entity.SDKTheme
import com.selrivio.tigerandgoats.SelriVioApplication
import com.selrivio.tigerandgoats.model.GameVariant
import com.selrivio.tigerandgoats.model.Player
import com.selrivio.tigerandgoats.model.PlayerType

/**
 * themeId is the value stored under PREF_SELECTED_THEME and the key in themesById. Changing an
 * existing id leaves saved choices pointing at no entry, and getThemeById then throws. label is
 * the name passed to Analytics.trackTheme.
 */
enum class AppTheme(private val themeId: Int, val label: String) {
    /**
     * Theme one reuses theme_one_primary for most text roles (primary, header, accent and both
     * toolbar titles) and ships its own close icon.
     */
    THEME_1(1, "Theme 1") {
        override fun getScreenBg(): Int = app.resource.DrawableRes.theme_one_screen_bg

        override fun getPrimaryTextColor(): Int = app.resource.ColorRes.theme_one_primary

        override fun getSecondaryTextColor(): Int = app.resource.ColorRes.theme_one_secondary_text

        override fun getHeaderTextColor(): Int = app.resource.ColorRes.theme_one_primary

        override fun getAccentTextColor(): Int = app.resource.ColorRes.theme_one_primary

        override fun getOverlayColor(): Int = app.resource.ColorRes.theme_one_overlay

        override fun getToolbarTitlePrimaryColor(): Int = app.resource.ColorRes.theme_one_primary

        override fun getToolbarTitleSecondaryColor(): Int = app.resource.ColorRes.theme_one_primary

        override fun getToolbarBg(): Int = app.resource.DrawableRes.theme_one_toolbar_bg

        override fun getWaitingRoomBg(): Int = app.resource.DrawableRes.theme_one_waiting_room_bg

        override fun getGridItemBg(): Int = app.resource.DrawableRes.theme_one_grid_item_bg

        override fun getGridItemFg(): Int = app.resource.DrawableRes.theme_one_grid_item_fg

        override fun getGridItemCloseIcon(): Int = app.resource.DrawableRes.theme_one_grid_item_close

        override fun getGridItemButtonBg(): Int = app.resource.DrawableRes.theme_one_button_bg

        override fun getGridItemButtonTextColor(): Int = app.resource.ColorRes.theme_one_primary

        override fun getHighlightBg(): Int = app.resource.DrawableRes.theme_one_highlight_bg

        override fun getHighlightFg(): Int = app.resource.DrawableRes.theme_one_highlight_fg

        // This getter yields a drawable id in both themes, as getHintColor does, while most other
        // Color getters yield colour ids.
        override fun getNoteColor(): Int = app.resource.DrawableRes.theme_one_note

        override fun getVsIcon(): Int = app.resource.DrawableRes.theme_one_vs_icon

        // Only TIGER is matched, so every other PlayerType gets the goat label. Because of the
        // else branch, a new type would compile and show as a goat.
        override fun getPlayerTypeLabel(playerType: PlayerType): Int = when (playerType) {
            PlayerType.TIGER -> app.resource.DrawableRes.theme_one_tiger_label
            else -> app.resource.DrawableRes.theme_one_goat_label
        }

        override fun getHintColor(): Int = app.resource.DrawableRes.hint_bg

        override fun getBtnCloseIcon(): Int = app.resource.DrawableRes.theme_one_close_button

        // There is no else branch, so this when must cover every GameVariant. Adding a variant
        // means adding its icon here and in THEME_2 before the code compiles.
        override fun getVariantIcon(variant: GameVariant): Int = when (variant) {
            GameVariant.VARIANT_ONE -> app.resource.DrawableRes.theme_one_variant_one
            GameVariant.VARIANT_TWO -> app.resource.DrawableRes.theme_one_variant_two
            GameVariant.VARIANT_THREE -> app.resource.DrawableRes.theme_one_variant_three
        }

        override fun getPrimaryButtonBg(): Int = app.resource.DrawableRes.theme_one_button_bg

        // disabled_button_bg is shared by both themes and also serves as the bottom-sheet
        // secondary button background.
        override fun getDisabledButtonBg(): Int = app.resource.DrawableRes.disabled_button_bg

        override fun getPrimaryLoaderColor(): Int = app.resource.ColorRes.theme_one_loader

        // THEME_1's background colour is its primary colour, so changing theme_one_primary also
        // changes headers, toolbar titles, container text and the selected tab text.
        override fun getBackgroundColor(): Int = app.resource.ColorRes.theme_one_primary

        override fun getContainerItemBg(): Int = app.resource.DrawableRes.theme_one_container_item_bg

        override fun getContainerTextColor(): Int = app.resource.ColorRes.theme_one_primary

        override fun getContainerButtonBg(): Int = app.resource.DrawableRes.theme_one_container_button_bg

        // This is keyed on a raw Int. Player.PLAYER_ONE gets the player-one label, and any other
        // number, for example an out-of-range id, gets the player-two label.
        override fun getPlayerLabel(playerId: Int): Int = when (playerId) {
            Player.PLAYER_ONE -> app.resource.DrawableRes.theme_one_player_one_label
            else -> app.resource.DrawableRes.theme_one_player_two_label
        }

        override fun getCardFg(): Int = app.resource.DrawableRes.theme_one_card_fg

        override fun getPlayerTypeIcon(playerType: PlayerType): Int = when (playerType) {
            PlayerType.TIGER -> app.resource.DrawableRes.theme_one_tiger_icon
            else -> app.resource.DrawableRes.theme_one_goat_icon
        }

        // Same fallback as getPlayerLabel: anything not PLAYER_ONE maps to the player-two
        // icon.
        override fun getPlayerIcon(playerId: Int): Int = when (playerId) {
            Player.PLAYER_ONE -> app.resource.DrawableRes.theme_one_player_one_icon
            else -> app.resource.DrawableRes.theme_one_player_two_icon
        }

        override fun getPrimaryButtonTextColor(): Int = app.resource.ColorRes.theme_one_primary

        // R here is com.selrivio.sdk.R, so dull_white and light_black come from the SDK's
        // resources, not from app.resource.
        override fun getDisabledButtonTextColor(): Int = R.color.dull_white

        override fun getPopupHighlightTextColor(): Int = app.resource.ColorRes.theme_one_highlight

        override fun getPopupInputTextColor(): Int = R.color.light_black

        override fun getPopupInputBg(): Int = app.resource.DrawableRes.input_bg

        override fun getPopupInputHintColor(): Int = app.resource.ColorRes.theme_one_hint

        override fun getPopupInputCursorDrawable(): Int = app.resource.DrawableRes.theme_one_input_cursor

        override fun getShareCardBg(): Int = app.resource.DrawableRes.theme_one_share_card_bg

        override fun getListContainerBg(): Int = app.resource.DrawableRes.theme_one_list_container_bg

        override fun getWaitingRoomCardBg(): Int = app.resource.DrawableRes.theme_one_waiting_room_card_bg

        override fun getListContainerNoteTextColor(): Int = R.color.light_black

        override fun getBottomSheetSecondaryTextColor(): Int = R.color.dull_white

        override fun getBottomSheetBg(): Int = app.resource.DrawableRes.theme_one_bottom_sheet_bg

        // The bottom sheet uses the same cursor drawable as the popup input.
        override fun getBottomSheetInputCursorDrawable(): Int = app.resource.DrawableRes.theme_one_input_cursor

        override fun getBottomSheetSecondaryButtonBg(): Int = app.resource.DrawableRes.disabled_button_bg

        override fun getTabDisabledTextColor(): Int = R.color.light_black

        override fun getTabSelectedTextColor(): Int = app.resource.ColorRes.theme_one_primary

        // The WhatsApp and share icons come from the SDK's drawables and are the same in both
        // themes.
        override fun getWhatsAppShareIcon(): Int = R.drawable.whatsapp

        override fun getShareIcon(): Int = R.drawable.btn_share

        override fun getPrimaryShareBg(): Int = app.resource.DrawableRes.theme_one_button_bg

        override fun getTabSelectedBg(): Int = app.resource.DrawableRes.theme_one_tab_selected_bg

        override fun getTabDisabledBg(): Int = app.resource.DrawableRes.tab_disabled_bg

        // The circle VS pair feeds waitingRoomCircleVSBG and waitingRoomCircleVSTextColor in
        // createSdkTheme.
        override fun getCircleVsBg(): Int = app.resource.DrawableRes.theme_one_circle_vs_bg
        override fun getCircleVsTextColor(): Int = app.resource.ColorRes.theme_one_highlight

    },
    /**
     * Theme two differs from THEME_1 mostly in text colours: several button, grid and tab text
     * roles use the SDK's dull_white, and its accent and background have colours of their own.
     */
    THEME_2(2, "Theme 2") {
        override fun getScreenBg(): Int = app.resource.DrawableRes.theme_two_screen_bg

        override fun getPrimaryTextColor(): Int = app.resource.ColorRes.theme_two_primary

        override fun getSecondaryTextColor(): Int = app.resource.ColorRes.theme_two_secondary_text

        override fun getHeaderTextColor(): Int = app.resource.ColorRes.theme_two_primary

        override fun getAccentTextColor(): Int = app.resource.ColorRes.theme_two_accent_text

        override fun getOverlayColor(): Int = app.resource.ColorRes.theme_two_overlay

        override fun getToolbarTitlePrimaryColor(): Int = app.resource.ColorRes.theme_two_primary

        override fun getToolbarTitleSecondaryColor(): Int = app.resource.ColorRes.theme_two_primary

        override fun getToolbarBg(): Int = app.resource.DrawableRes.theme_two_toolbar_bg

        override fun getWaitingRoomBg(): Int = app.resource.DrawableRes.theme_two_waiting_room_bg

        override fun getGridItemBg(): Int = app.resource.DrawableRes.theme_two_grid_item_bg

        override fun getGridItemFg(): Int = app.resource.DrawableRes.theme_two_grid_item_fg

        override fun getGridItemCloseIcon(): Int = app.resource.DrawableRes.theme_two_grid_item_close

        override fun getGridItemButtonBg(): Int = app.resource.DrawableRes.theme_two_button_bg

        // Grid item button text is dull_white here, and through createSdkTheme it also colours
        // popup buttons and the bottom-sheet primary button text.
        override fun getGridItemButtonTextColor(): Int = R.color.dull_white

        override fun getHighlightBg(): Int = app.resource.DrawableRes.theme_two_highlight_bg

        override fun getHighlightFg(): Int = app.resource.DrawableRes.theme_two_highlight_fg

        override fun getNoteColor(): Int = app.resource.DrawableRes.theme_two_note

        override fun getVsIcon(): Int = app.resource.DrawableRes.theme_two_vs_icon

        override fun getPlayerTypeLabel(playerType: PlayerType): Int = when (playerType) {
            PlayerType.TIGER -> app.resource.DrawableRes.theme_two_tiger_label
            else -> app.resource.DrawableRes.theme_two_goat_label
        }

        override fun getHintColor(): Int = app.resource.DrawableRes.hint_bg

        // This uses the shared close_button, the same drawable createInAppMarketTheme passes to
        // the in-app market, rather than a theme-two drawable.
        override fun getBtnCloseIcon(): Int = app.resource.DrawableRes.close_button

        override fun getVariantIcon(variant: GameVariant): Int = when (variant) {
            GameVariant.VARIANT_ONE -> app.resource.DrawableRes.theme_two_variant_one
            GameVariant.VARIANT_TWO -> app.resource.DrawableRes.theme_two_variant_two
            GameVariant.VARIANT_THREE -> app.resource.DrawableRes.theme_two_variant_three
        }

        override fun getPrimaryButtonBg(): Int = app.resource.DrawableRes.theme_two_button_bg

        override fun getDisabledButtonBg(): Int = app.resource.DrawableRes.disabled_button_bg

        override fun getPrimaryLoaderColor(): Int = app.resource.ColorRes.theme_two_loader

        override fun getBackgroundColor(): Int = app.resource.ColorRes.theme_two_background

        override fun getContainerItemBg(): Int = app.resource.DrawableRes.theme_two_container_item_bg

        override fun getContainerTextColor(): Int = app.resource.ColorRes.theme_two_primary

        override fun getContainerButtonBg(): Int = app.resource.DrawableRes.theme_two_container_button_bg

        override fun getPlayerLabel(playerId: Int): Int = when (playerId) {
            Player.PLAYER_ONE -> app.resource.DrawableRes.theme_two_player_one_label
            else -> app.resource.DrawableRes.theme_two_player_two_label
        }

        override fun getCardFg(): Int = app.resource.DrawableRes.theme_two_card_fg

        override fun getPlayerTypeIcon(playerType: PlayerType): Int = when (playerType) {
            PlayerType.TIGER -> app.resource.DrawableRes.theme_two_tiger_icon
            else -> app.resource.DrawableRes.theme_two_goat_icon
        }

        override fun getPlayerIcon(playerId: Int): Int = when (playerId) {
            Player.PLAYER_ONE -> app.resource.DrawableRes.theme_two_player_one_icon
            else -> app.resource.DrawableRes.theme_two_player_two_icon
        }

        override fun getPrimaryButtonTextColor(): Int = R.color.dull_white

        // Both enabled and disabled button text use dull_white in this theme, so only the
        // background tells a disabled button apart.
        override fun getDisabledButtonTextColor(): Int = R.color.dull_white

        override fun getPopupHighlightTextColor(): Int = app.resource.ColorRes.theme_two_primary

        override fun getPopupInputTextColor(): Int = app.resource.ColorRes.theme_two_primary

        override fun getPopupInputBg(): Int = app.resource.DrawableRes.input_bg

        override fun getPopupInputHintColor(): Int = app.resource.ColorRes.theme_two_hint

        override fun getPopupInputCursorDrawable(): Int = app.resource.DrawableRes.theme_two_input_cursor

        override fun getShareCardBg(): Int = app.resource.DrawableRes.theme_two_share_card_bg

        override fun getListContainerBg(): Int = app.resource.DrawableRes.theme_two_list_container_bg

        // Waiting room cards reuse the popup input background here instead of a drawable of their
        // own.
        override fun getWaitingRoomCardBg(): Int = app.resource.DrawableRes.input_bg

        // This colour also reaches the SDK's waiting room card text and the bottom-sheet primary
        // colour through createSdkTheme.
        override fun getListContainerNoteTextColor(): Int = app.resource.ColorRes.theme_two_primary

        override fun getBottomSheetSecondaryTextColor(): Int = R.color.dull_white

        override fun getBottomSheetBg(): Int = app.resource.DrawableRes.theme_two_bottom_sheet_bg

        override fun getBottomSheetInputCursorDrawable(): Int = app.resource.DrawableRes.theme_two_input_cursor

        override fun getBottomSheetSecondaryButtonBg(): Int = app.resource.DrawableRes.disabled_button_bg

        override fun getTabDisabledTextColor(): Int = R.color.light_black

        // Selected and disabled tabs differ in text colour (dull_white against light_black) and in
        // background through getTabSelectedBg and getTabDisabledBg.
        override fun getTabSelectedTextColor(): Int = R.color.dull_white

        override fun getWhatsAppShareIcon(): Int = R.drawable.whatsapp

        override fun getShareIcon(): Int = R.drawable.btn_share

        // THEME_1 reuses its primary button background for sharing, while theme two has a separate
        // share button background.
        override fun getPrimaryShareBg(): Int = app.resource.DrawableRes.theme_two_share_button_bg

        override fun getTabSelectedBg(): Int = app.resource.DrawableRes.theme_two_tab_selected_bg

        override fun getTabDisabledBg(): Int = app.resource.DrawableRes.tab_disabled_bg

        override fun getCircleVsBg(): Int = app.resource.DrawableRes.theme_two_circle_vs_bg
        override fun getCircleVsTextColor(): Int = app.resource.ColorRes.theme_two_primary
    };

    companion object {
        /**
         * The map is filled once, when the companion initialises, from every entry. If two entries
         * shared a themeId, the later one would overwrite the earlier.
         */
        private val themesById: HashMap<Int, AppTheme> = HashMap<Int, AppTheme>().apply {
            AppTheme.entries.forEach { put(it.themeId, it) }
        }

        /**
         * Unlike getSelectedThemeOrDefault, this tells apart the case where nothing is saved. The
         * -1 default means no choice was stored and gives null.
         */
        fun getSelectedTheme(): AppTheme? {
            val themeId = PreferenceStore.getInt(
                SelriVioApplication.instance,
                "PREF_SELECTED_THEME",
                -1
            )

            // Any saved id other than -1 still goes through getThemeById, so a stored id with no
            // entry throws instead of returning null.
            if (themeId == -1) {
                return null
            }

            return getThemeById(themeId)
        }

        /**
         * This does not depend on the selected theme: the close icon, loader icon and bold font
         * are the same under either entry.
         */
        fun createInAppMarketTheme(): IAMSDKTheme = IAMSDKTheme.Builder()
            .btnStoreClose(app.resource.DrawableRes.close_button)
            .loaderIcon(com.selrivio.inappmarket.R.drawable.remove_ads)
            .fontTypeface(FontLoader.loadBoldFont(SelriVioApplication.instance))
            .build()

        /**
         * Each call builds a new SDKTheme from the currently saved theme, so a theme saved later
         * only reaches the SDK when this runs again.
         */
        fun createSdkTheme(): SDKTheme {
            // The theme is resolved once, so every slot below is filled from the same entry.
            val appTheme = getSelectedThemeOrDefault()
            // Several SDK slots share one getter. The small toolbar uses the normal toolbar
            // background, and popups reuse the grid item background, foreground and button. The
            // waiting room primary card and the bottom-sheet primary colour take the list
            // container note colour. The icon background, the three leaderboard ranks and the
            // bottom-sheet input hint use fixed resources, so they stay the same under THEME_2;
            // iconBGColor, for example, is always theme_one_primary.
            return SDKTheme.Builder()
                .screenBG(appTheme.getScreenBg())
                .iconBGColor(app.resource.ColorRes.theme_one_primary)
                .tabSelectedBG(appTheme.getTabSelectedBg())
                .tabDisabledBG(appTheme.getTabDisabledBg())
                .tabSelectedTextColor(appTheme.getTabSelectedTextColor())
                .tabDisabledTextColor(appTheme.getTabDisabledTextColor())
                .toolbarTitlePrimaryColor(appTheme.getToolbarTitlePrimaryColor())
                .toolbarTitleSecondaryColor(appTheme.getToolbarTitleSecondaryColor())
                .toolbarBG(appTheme.getToolbarBg())
                .toolbarBGSmall(appTheme.getToolbarBg())
                .listContainerBG(appTheme.getListContainerBg())
                .listContainerNoteTextColor(appTheme.getListContainerNoteTextColor())
                .containerListItemBG(appTheme.getContainerItemBg())
                .containerListItemPrimaryTextColor(appTheme.getContainerTextColor())
                .containerListItemSecondaryTextColor(appTheme.getContainerTextColor())
                .containerListItemPrimaryBtnBG(appTheme.getPrimaryButtonBg())
                .containerListItemPrimaryBtnTextColor(appTheme.getPrimaryButtonTextColor())
                .containerListItemSecondaryBtnBG(appTheme.getDisabledButtonBg())
                .containerListItemSecondaryBtnTextColor(appTheme.getDisabledButtonTextColor())
                .gridItemBG(appTheme.getGridItemBg())
                .gridItemFG(appTheme.getGridItemFg())
                .gridItemClose(appTheme.getGridItemCloseIcon())
                .gridItemTextColor(appTheme.getContainerTextColor())
                .gridItemBtnBG(appTheme.getGridItemButtonBg())
                .gridItemBtnTextColor(appTheme.getGridItemButtonTextColor())
                .waitingRoomPrimaryCardBG(appTheme.getWaitingRoomCardBg())
                .waitingRoomPrimaryCardTextColor(appTheme.getListContainerNoteTextColor())
                .waitingRoomPrimaryCardSecondaryTextColor(appTheme.getListContainerNoteTextColor())
                .waitingRoomShareCardBG(appTheme.getShareCardBg())
                .waitingRoomShareCardTextColor(appTheme.getContainerTextColor())
                .waitingRoomWhatsAppShare(appTheme.getWhatsAppShareIcon())
                .waitingRoomOtherShare(appTheme.getShareIcon())
                .waitingRoomCircleVSBG(appTheme.getCircleVsBg())
                .waitingRoomCircleVSTextColor(appTheme.getCircleVsTextColor())
                .leaderBoardFirstRankBG(app.resource.DrawableRes.first_rank_bg)
                .leaderBoardFirstRankPrimaryTextColor(app.resource.ColorRes.first_rank_text)
                .leaderBoardFirstRankSecondaryTextColor(app.resource.ColorRes.first_rank_text)
                .leaderBoardSecondRankBG(app.resource.DrawableRes.second_rank_bg)
                .leaderBoardSecondRankPrimaryTextColor(app.resource.ColorRes.second_rank_text)
                .leaderBoardSecondRankSecondaryTextColor(app.resource.ColorRes.second_rank_text)
                .leaderBoardThirdRankBG(app.resource.DrawableRes.third_rank_bg)
                .leaderBoardThirdRankPrimaryTextColor(app.resource.ColorRes.third_rank_text)
                .leaderBoardThirdRankSecondaryTextColor(app.resource.ColorRes.third_rank_text)
                .popupBG(appTheme.getGridItemBg())
                .popupFG(appTheme.getGridItemFg())
                .popupPrimaryTextColor(appTheme.getContainerTextColor())
                .popupHighlightTextColor(appTheme.getPopupHighlightTextColor())
                .popupInputBG(appTheme.getPopupInputBg())
                .popupInputTextColor(appTheme.getPopupInputTextColor())
                .popupInputHintColor(appTheme.getPopupInputHintColor())
                .popupInputCursorDrawable(appTheme.getPopupInputCursorDrawable())
                .popupBtnBG(appTheme.getGridItemButtonBg())
                .popupBtnTextColor(appTheme.getGridItemButtonTextColor())
                .btnClose(appTheme.getBtnCloseIcon())
                .fontTypeface(FontLoader.loadBoldFont(SelriVioApplication.instance))
                .primaryTextColor(appTheme.getPrimaryTextColor())
                .primaryButtonBG(appTheme.getPrimaryButtonBg())
                .disabledButtonBG(appTheme.getDisabledButtonBg())
                .disabledButtonTextColor(appTheme.getDisabledButtonTextColor())
                .primaryButtonTextColor(appTheme.getPrimaryButtonTextColor())
                .primaryLoaderColor(appTheme.getPrimaryLoaderColor())
                .bottomSheetBG(appTheme.getBottomSheetBg())
                .bottomSheetPrimaryColor(appTheme.getListContainerNoteTextColor())
                .bottomSheetPrimaryButtonBG(appTheme.getPrimaryButtonBg())
                .bottomSheetInputBG(appTheme.getContainerItemBg())
                .bottomSheetInputTextColor(appTheme.getPrimaryTextColor())
                .bottomSheetInputHintColor(app.resource.ColorRes.bottom_sheet_input_hint)
                .bottomSheetInputCursorDrawable(appTheme.getBottomSheetInputCursorDrawable())
                .bottomSheetSecondaryButtonBG(appTheme.getBottomSheetSecondaryButtonBg())
                .bottomSheetPrimaryButtonTextColor(appTheme.getGridItemButtonTextColor())
                .bottomSheetSecondaryButtonTextColor(appTheme.getBottomSheetSecondaryTextColor())
                .build()
        }

        /**
         * Analytics records the label before the id is stored. An SDKTheme built earlier keeps the
         * old theme until createSdkTheme is called again.
         */
        fun saveSelectedTheme(appTheme: AppTheme) {
            Analytics.trackTheme(appTheme.label)
            PreferenceStore.putInt(
                SelriVioApplication.instance,
                "PREF_SELECTED_THEME",
                appTheme.themeId
            )
        }

        /**
         * This defaults to THEME_1's id, so with nothing saved the lookup is themesById[1]. A
         * saved 2 gives THEME_2, while a saved id with no entry, such as 3, makes getThemeById
         * throw.
         */
        fun getSelectedThemeOrDefault(): AppTheme {
            val themeId = PreferenceStore.getInt(
                SelriVioApplication.instance,
                "PREF_SELECTED_THEME",
                THEME_1.themeId
            )
            return getThemeById(themeId)
        }

        /** The selected theme, or THEME_1 when none is saved, under each name callers use. */
        fun current(): AppTheme = getSelectedThemeOrDefault()
        /**
         * This reads the preference on every access; nothing is cached.
         */
        val currentTheme: AppTheme get() = getSelectedThemeOrDefault()
        /**
         * This returns the saved theme when there is one, not always THEME_1.
         */
        fun defaultTheme(): AppTheme = getSelectedThemeOrDefault()
        /**
         * Each call builds a new SDKTheme.
         */
        fun sdkTheme(): SDKTheme = createSdkTheme()

        /**
         * The !! turns an id missing from themesById into a NullPointerException, so callers must
         * pass the id of an existing entry.
         */
        fun getThemeById(themeId: Int): AppTheme {
            return themesById[themeId]!!
        }
    }

    /**
     * Every getter returns an Android resource id (drawable or colour, from app.resource or the
     * SDK's R), not a loaded colour or drawable, so a Context is still needed to resolve it.
     */
    abstract fun getScreenBg(): Int

    abstract fun getPrimaryTextColor(): Int

    abstract fun getSecondaryTextColor(): Int

    abstract fun getHeaderTextColor(): Int

    abstract fun getAccentTextColor(): Int

    abstract fun getOverlayColor(): Int

    abstract fun getToolbarTitlePrimaryColor(): Int

    abstract fun getToolbarTitleSecondaryColor(): Int

    abstract fun getToolbarBg(): Int

    abstract fun getWaitingRoomBg(): Int

    abstract fun getGridItemBg(): Int

    abstract fun getGridItemFg(): Int

    abstract fun getGridItemCloseIcon(): Int

    abstract fun getGridItemButtonBg(): Int

    abstract fun getGridItemButtonTextColor(): Int

    abstract fun getHighlightBg(): Int

    abstract fun getHighlightFg(): Int

    abstract fun getNoteColor(): Int

    abstract fun getVsIcon(): Int

    abstract fun getPlayerTypeLabel(playerType: PlayerType): Int

    abstract fun getHintColor(): Int

    abstract fun getBtnCloseIcon(): Int

    abstract fun getVariantIcon(variant: GameVariant): Int

    abstract fun getPrimaryButtonBg(): Int

    abstract fun getDisabledButtonBg(): Int

    abstract fun getPrimaryLoaderColor(): Int

    abstract fun getBackgroundColor(): Int

    abstract fun getContainerItemBg(): Int

    abstract fun getContainerTextColor(): Int

    abstract fun getContainerButtonBg(): Int

    abstract fun getPlayerTypeIcon(playerType: PlayerType): Int

    abstract fun getPlayerIcon(playerId: Int): Int

    abstract fun getPlayerLabel(playerId: Int): Int

    abstract fun getCardFg(): Int

    abstract fun getPrimaryButtonTextColor(): Int

    abstract fun getDisabledButtonTextColor(): Int

    abstract fun getPopupHighlightTextColor(): Int

    abstract fun getPopupInputTextColor(): Int

    abstract fun getPopupInputBg(): Int

    abstract fun getPopupInputHintColor(): Int

    abstract fun getPopupInputCursorDrawable(): Int

    abstract fun getShareCardBg(): Int

    abstract fun getListContainerBg(): Int

    abstract fun getWaitingRoomCardBg(): Int

    abstract fun getListContainerNoteTextColor(): Int

    abstract fun getBottomSheetSecondaryTextColor(): Int

    abstract fun getBottomSheetBg(): Int

    abstract fun getBottomSheetInputCursorDrawable(): Int

    abstract fun getBottomSheetSecondaryButtonBg(): Int

    abstract fun getTabDisabledTextColor(): Int

    abstract fun getTabSelectedTextColor(): Int

    abstract fun getWhatsAppShareIcon(): Int

    abstract fun getShareIcon(): Int

    abstract fun getPrimaryShareBg(): Int

    abstract fun getTabSelectedBg(): Int

    abstract fun getTabDisabledBg(): Int

    abstract fun getCircleVsBg(): Int
    abstract fun getCircleVsTextColor(): Int

    // Property forms of the getters above, read as properties by the screens (the JVM names keep
    // them apart from the getX functions).
    val screenBg: Int @JvmName("screenBgRes") get() = getScreenBg()
    val highlightBg: Int @JvmName("highlightBgRes") get() = getHighlightBg()
    val vsIcon: Int @JvmName("vsIconRes") get() = getVsIcon()
    val noteColor: Int @JvmName("noteColorRes") get() = getNoteColor()
    val waitingRoomBg: Int @JvmName("waitingRoomBgRes") get() = getWaitingRoomBg()
    val primaryButtonBg: Int @JvmName("primaryButtonBgRes") get() = getPrimaryButtonBg()
    val gridItemFg: Int @JvmName("gridItemFgRes") get() = getGridItemFg()
    val primaryShareBg: Int @JvmName("primaryShareBgRes") get() = getPrimaryShareBg()
    val secondaryTextColor: Int @JvmName("secondaryTextColorRes") get() = getSecondaryTextColor()
    /**
     * hintColor gives the hint_bg drawable in both themes.
     */
    val hintColor: Int @JvmName("hintColorRes") get() = getHintColor()
    val cardFg: Int @JvmName("cardFgRes") get() = getCardFg()
    val overlayColor: Int @JvmName("overlayColorRes") get() = getOverlayColor()

    // Roles the screens read that map onto the getters above: titles take the header text colour,
    // subtitles the accent text colour; popup backgrounds and frames (and the more-games card) take
    // the grid item background and foreground, as the SDK's popups do; popup buttons the grid item
    // button; a checked option the highlight foreground.
    val titleColor: Int @JvmName("titleColorRes") get() = getHeaderTextColor()
    fun getTitleColor(): Int = getHeaderTextColor()
    /**
     * In THEME_1 the accent equals the primary colour, so subtitles match titles there; THEME_2
     * has a separate accent colour.
     */
    val subtitleColor: Int get() = getAccentTextColor()
    /**
     * defaultBg, dialogBg and headerBg all return the grid item background. Changing getGridItemBg
     * therefore changes all three, as well as the SDK popup background.
     */
    val defaultBg: Int get() = getGridItemBg()
    val dialogBg: Int get() = getGridItemBg()
    val headerBg: Int get() = getGridItemBg()
    /**
     * iconBg takes the grid item foreground, unlike the SDK's iconBGColor, which createSdkTheme
     * fixes to theme_one_primary.
     */
    val iconBg: Int get() = getGridItemFg()
    fun getMoreGamesItemBg(): Int = getGridItemBg()
    val popupButtonBg: Int get() = getGridItemButtonBg()
    /**
     * A checked option shows the highlight foreground, and highlightBg above exposes the matching
     * background.
     */
    val selectedIcon: Int get() = getHighlightFg()
}
