/*
 * Exposes a flat set of public static string fields that other code reads by name to get analytics
 * event ids and the escaped display labels that go with them. The class has no methods and no
 * instance state, so its only behaviour is field initialisation, which runs in textual order the
 * first time any field is read. Because the fields are not final they are not compile-time
 * constants: callers read the current value at run time, a new literal here takes effect without
 * recompiling callers, and an assignment anywhere changes what every later reader sees. Every
 * value is a plain literal and none is computed from another.
 */
package com.elmetia.pp;

/**
 * Analytics event ids, each followed by its Chinese display label.
 */
public class AnalyticsEventKeys {
    /**
     * Fields down to the last distance-filter label come in alternating runs: seven or eight
     * fields whose values are ASCII ids, then a run of the same size whose values are written with
     * unicode escapes. Position within a run is the only link the layout gives between an id and a
     * label. Nothing here ties the two together, so moving or inserting a field breaks that visual
     * pairing without raising any error.
     */
    public static String fpSearchPageGasStationButtonTapCount = "FPSearchPageGasStationButtonTapCount";
    public static String gasStationIcon = "GasStationIcon";
    public static String findCarByQRCodeInputSerialNumber = "FindCarByQRCodeInputSerialNumber";
    public static String mineCars = "MineCars";
    public static String prDailyCheckinOnPointsRank = "PRDailyCheckinOnPointsRank";
    public static String articlesShowDetail = "ArticlesShowDetail";
    /**
     * The string literal, not the field name, is what a caller passes on, and the two are written
     * independently. Renaming this field only changes source references, while editing the literal
     * changes the id itself, so anything already stored under the old value no longer matches.
     */
    public static String myWalletDetailToBalanceRecords = "MyWalletDetailToBanlanceRecords";
    public static String parkListPricePriorityFilter = "ParkListConditionalFilter_pricePriority";
    /**
     * Java turns unicode escapes into the characters they name before the source is parsed, so the
     * runtime string holds those characters rather than backslash sequences. As a result, length()
     * counts one per escape, and the ASCII hyphen between the two escaped parts counts as one
     * more.
     */
    public static String searchInputGasStation = "\u641c\u7d22\u8f93\u5165\u6846-\u52a0\u6cb9\u7ad9";
    /**
     * Escapes and plain ASCII can share one literal. This value has three escaped characters
     * followed by the four letters of "Icon", so length() returns 7, against 14 for the ASCII
     * value of gasStationIcon.
     */
    public static String gasStationIconCn = "\u52a0\u6cb9\u7ad9Icon";
    /**
     * Holds the same escape sequence as recordCarSpotInputQrNumber near the end of the class.
     * Equal literals resolve to one interned String, so between these two fields both equals and
     * == return true. A receiver of the string cannot tell which field a caller used.
     */
    public static String recordSpotInputQrCodeNumber = "\u8bb0\u5f55\u8f66\u4f4d-\u8f93\u5165\u4e8c\u7ef4\u7801\u7f16\u53f7";
    public static String mineMyCars = "\u6211\u7684-\u6211\u7684\u8f66\u8f86";
    public static String pointsLevelDailyCheckin = "\u79ef\u5206\u7b49\u7ea7-\u6bcf\u65e5\u7b7e\u5230";
    /**
     * Mixed literal: two ASCII letters, three escaped characters, the hyphen and four more escaped
     * characters give a length of 10.
     */
    public static String ppCarLifeImageTextMessages = "pp\u8f66\u751f\u6d3b-\u56fe\u6587\u6d88\u606f";
    /**
     * Same escaped sequence as WALLET_DETAIL_LABEL, so both fields hold one interned String.
     * Editing only one of them turns a single shared label into two different ones.
     */
    public static String myWalletIncomeExpenseDetail = "\u6211\u7684\u94b1\u5305-\u6536\u652f\u660e\u7ec6";
    /**
     * Three fields hold this exact sequence: this one, EVENT_SORT_BY_PRICE_DESC and
     * parkListPricePriorityCn. A search for uses of one name misses the other two. A label change
     * therefore has to be made in all three if they are to stay equal.
     */
    public static String parkListPricePriority = "\u505c\u8f66\u573a\u5217\u8868-\u4ef7\u683c\u4f18\u5148";
    public static String fpSearchPageFavoritesButtonTapCount = "FPSearchPageFavoritesButtonTapCount";
    public static String gasStationMapNavigation = "GasStationMapNavigation";
    public static String findCarByQRCodeOpenLight = "FindCarByQRCodeOpenTheLight";
    public static String mineParkPayHistories = "MineParkPayHistories";
    public static String prTopListButtonTapCount = "PRTopListButtonTapCount";
    public static String articlesDetailShare = "ArticlesDetailShare";
    public static String myWalletPaySetting = "MyWalletPaySetting";
    public static String parkListDistancePriorityFilter = "ParkListConditionalFilter_pricePriority";
    public static String searchInputFavoritesFolder = "\u641c\u7d22\u8f93\u5165\u6846-\u6536\u85cf\u5939";
    public static String gasStationNavigation = "\u52a0\u6cb9\u7ad9-\u5bfc\u822a";
    /**
     * Identical to recordCarSpotQrFindCarLight further down. The ASCII brackets and hyphen inside
     * the literal stay as single characters among the escaped ones.
     */
    public static String recordSpotQrCodeOpenLight = "\u8bb0\u5f55\u8f66\u4f4d(\u4e8c\u7ef4\u7801\u627e\u8f66)-\u5f00\u706f";
    public static String mineParkingRecords = "\u6211\u7684-\u505c\u8f66\u8bb0\u5f55";
    public static String pointsLevelRankingList = "\u79ef\u5206\u7b49\u7ea7-\u6392\u884c\u699c";
    public static String imageTextMessageShare = "\u56fe\u6587\u6d88\u606f-\u5206\u4eab";
    public static String myWalletPaymentSettings = "\u6211\u7684\u94b1\u5305-\u652f\u4ed8\u8bbe\u7f6e";
    /**
     * Identical to EVENT_SORT_BY_DISTANCE_DESC, so the two fields are interchangeable at run time
     * for as long as neither is reassigned.
     */
    public static String parkListDistancePriority = "\u505c\u8f66\u573a\u5217\u8868-\u8ddd\u79bb\u4f18\u5148";
    /**
     * Ids in these runs follow no single casing scheme. Some end in TapCount or TappedCount, some
     * start with a short upper-case prefix, and several end in an underscore suffix. String.equals
     * is case-sensitive, so a value that differs from another only in case or suffix counts as a
     * different id.
     */
    public static String fpSearchPageOfflineCityMapButtonTapCount = "FPSearchPageOfflineCityMapButtonTapCount";
    public static String favoriteParksSelected = "FavoriteParksSelected";
    public static String findCarBySpotChangeCity = "FindCarBySpotChangeCity";
    public static String mineMessageCenter = "MineMessageCenter";
    public static String pointsRanksGift = "PointsRanksGift";
    public static String articlesDetailLike = "ArticlesDetailLike";
    public static String myWalletToRecharge = "MyWalletToRecharge";
    public static String calculateParkingFeeCleared = "CalculateParkingFeeCleared";
    public static String searchInputOfflineMap = "\u641c\u7d22\u8f93\u5165\u6846-\u79bb\u7ebf\u5730\u56fe";
    public static String favoriteParksSelectedCn = "\u505c\u8f66\u573a\u6536\u85cf-\u9009\u4e2d\u505c\u8f66\u573a";
    public static String carSpotFindCarSelectCity = "\u8f66\u4f4d\u53f7\u627e\u8f66(\u9009\u62e9\u505c\u8f66\u573a)-\u9009\u62e9\u57ce\u5e02";
    public static String mineMessageCenterCn = "\u6211\u7684-\u6d88\u606f\u4e2d\u5fc3";
    public static String pointsLevelPointsExchangeGift = "\u79ef\u5206\u7b49\u7ea7-\u79ef\u5206\u6362\u793c";
    public static String imageTextMessageLike = "\u56fe\u6587\u6d88\u606f-\u70b9\u8d5e";
    public static String myWalletTopUpNow = "\u6211\u7684\u94b1\u5305-\u7acb\u5373\u5145\u503c";
    public static String calculateParkingFeeClearedCn = "\u8ba1\u7b97\u505c\u8f66\u8d39-\u6e05\u96f6";
    public static String fpSearchPageRecommendedRulesButtonTapCount = "FPSearchPageRecommendedRulesButtonTapCount";
    public static String offlineMapDownloadManagement = "OfflineMapDownloadManagement";
    public static String findCarBySpotSelectedPark = "FindCarBySpotSelectedPark";
    public static String mineInvoiceSelectableRecords = "MineInvoiceSelectableRecords";
    public static String pointsRanksRecords = "PointsRanksRecords";
    public static String articlesDetailAddComment = "ArticlesDetailAddComment";
    public static String myCarsPaySetting = "MyCarsPaySetting";
    public static String calculateParkingFeeParkTime = "CalculateParkingFeeParkTime";
    public static String searchInputRecommendedRules = "\u641c\u7d22\u8f93\u5165\u6846-\u641c\u7d22\u63a8\u8350\u89c4\u5219";
    public static String offlineMapDownloadManagementCn = "\u79bb\u7ebf\u5730\u56fe-\u4e0b\u8f7d\u7ba1\u7406";
    public static String carSpotFindCarSelectParkPark = "\u8f66\u4f4d\u53f7\u627e\u8f66\uff08\u9009\u62e9\u505c\u8f66\u573a\uff09-\u505c\u8f66\u573a";
    public static String mineRequestInvoice = "\u6211\u7684-\u6211\u8981\u53d1\u7968";
    public static String pointsLevelPointsRecords = "\u79ef\u5206\u7b49\u7ea7-\u79ef\u5206\u8bb0\u5f55";
    public static String imageTextMessageComments = "\u56fe\u6587\u6d88\u606f-\u8bc4\u8bba";
    public static String myCarsPaymentSettings = "\u6211\u7684\u8f66\u8f86-\u652f\u4ed8\u8bbe\u7f6e";
    public static String calculateParkingFeeHowLongCn = "\u8ba1\u7b97\u505c\u8f66\u8d39-\u6211\u8981\u505c\u591a\u4e45";
    public static String voiceSearch = "VoiceSearch";
    public static String offlineMapAllCities = "OfflineMapAllCities";
    public static String findCarBySpotInputCarSpotNumber = "FindCarBySpotInputCarSpotNumber";
    public static String mineAppReview = "MineAppReview";
    public static String pointsRanksRule = "PointsRanksRule";
    public static String articleDetailFavoriteButtonTapCount = "ArticleDetailArticleFavoriteButtonTapCount";
    public static String paySettingUnbindWechat = "PaySettingUnbindWechat";
    public static String calculateParkingFeeEntryTime = "CalculateParkingFeeEntryTime";
    public static String allVoiceSearch = "\u6240\u6709\u8bed\u97f3\u641c\u7d22";
    public static String offlineMapAllCitiesCn = "\u79bb\u7ebf\u5730\u56fe-\u5168\u90e8\u57ce\u5e02";
    public static String carSpotFindCarInputCarSpotNumber = "\u8f66\u4f4d\u53f7\u627e\u8f66(\u9009\u62e9\u505c\u8f66\u573a)-\u8f93\u5165\u8f66\u6240\u5728\u8f66\u4f4d\u53f7";
    public static String mineGoRate = "\u6211\u7684-\u53bb\u8bc4\u5206";
    public static String pointsLevelPointsRules = "\u79ef\u5206\u7b49\u7ea7-\u79ef\u5206\u89c4\u5219";
    public static String imageTextMessageFavorites = "\u56fe\u6587\u6d88\u606f-\u6536\u85cf";
    public static String paySettingUnbindWechatAutoPay = "\u652f\u4ed8\u8bbe\u7f6e-\u89e3\u7ed1\u5fae\u4fe1\u81ea\u52a8\u652f\u4ed8";
    public static String calculateParkingFeeEntryTimeCn = "\u8ba1\u7b97\u505c\u8f66\u8d39-\u5165\u573a\u65f6\u95f4";
    public static String searchHistoryList = "SearchHistoryList";
    public static String offlineMapSelected = "OfflineMapSelected";
    public static String findCarBySpotInputPeopleSpotNumber = "FindCarBySpotInputPeopleSpotNumber";
    public static String mineFeedbacks = "MineFeedbacks";
    public static String pointsShowRewardLevel = "PointsShowRewardLevel";
    public static String oilRecordsEnterCountAddRecord = "OilRecordsEnterCountAddRecord";
    public static String paySettingUnbindAlipay = "PaySettingUnbindAlipay";
    public static String calculateParkingFeeDone = "CalculateParkingFeeDone";
    public static String searchInputRecentSearchRecords = "\u641c\u7d22\u8f93\u5165\u6846-\u6700\u8fd1\u641c\u7d22\u8bb0\u5f55";
    public static String offlineMapSelectDownloadedCityMap = "\u79bb\u7ebf\u5730\u56fe-\u9009\u62e9\u5df2\u4e0b\u8f7d\u57ce\u5e02\u5730\u56fe";
    public static String findCarNearbySpotInput = "\u8f66\u4f4d\u53f7\u627e\u8f66(\u5bfb\u627e\u7231\u8f66)-\u8f93\u5165\u6211\u9644\u8fd1\u7684\u8f66\u4f4d\u53f7";
    /**
     * Same escaped sequence as mineFeedbackOpinion; the two fields differ only in name.
     */
    public static String mineFeedbacksCn = "\u6211\u7684-\u610f\u89c1\u53cd\u9988";
    public static String pointsLevelProgressMedal = "\u79ef\u5206\u7b49\u7ea7-\u8fdb\u5ea6\u6761\u5956\u724c";
    public static String oilCalculatorAddOilRecord = "\u6cb9\u8017\u8ba1\u7b97\u5668-\u6dfb\u52a0\u52a0\u6cb9\u8bb0\u5f55";
    public static String paySettingUnbindAlipayAutoPay = "\u652f\u4ed8\u8bbe\u7f6e-\u89e3\u7ed1\u652f\u4ed8\u5b9d\u81ea\u52a8\u652f\u4ed8";
    public static String calculateParkingFeeCalculateCn = "\u8ba1\u7b97\u505c\u8f66\u8d39-\u8ba1\u7b97\u505c\u8f66\u8d39";
    public static String clearSearchHistory = "ClearSearchHistory";
    public static String offlineMapShowMap = "OfflineMapShowMap";
    public static String findCarBySpotSelectedParkRouteMap = "FindCarBySpotSelectedParkShowRouteMap";
    public static String mineQuestions = "MineQuestions";
    public static String pointsToTaskList = "PointsToTaskList";
    public static String parkingOrderAlreadyLeave = "ParkingOrderAlreadyLeave";
    public static String paySettingUnbindUnion = "PaySettingUnbindUnion";
    public static String calculateParkingFeeViewedChargingStandard = "CalculateParkingFeeViewedChargingStandard";
    public static String searchInputClearHistory = "\u641c\u7d22\u8f93\u5165\u6846-\u6e05\u9664\u5386\u53f2\u8bb0\u5f55";
    public static String offlineMapDownloadedViewMap = "\u79bb\u7ebf\u5730\u56fe\uff08\u5df2\u4e0b\u8f7d\uff09-\u67e5\u770b\u5730\u56fe";
    public static String findCarRecommendedRouteEntry = "\u8f66\u4f4d\u53f7\u627e\u8f66-\u5bfb\u627e\u7231\u8f66\uff08\u70b9\u51fb\u5bfb\u627e\u7231\u8f66\u6309\u94ae\uff09\u8fdb\u5165\u627e\u8f66\u8def\u7ebf";
    public static String mineFaq = "\u6211\u7684-\u5e38\u89c1\u95ee\u9898";
    public static String pointsLevelPointsTask = "\u79ef\u5206\u7b49\u7ea7-\u79ef\u5206\u4efb\u52a1";
    public static String parkingOrderAlreadyLeaveCn = "\u505c\u8f66\u8ba2\u5355-\u6211\u5df2\u51fa\u573a";
    public static String paySettingUnbindUnionCn = "\u652f\u4ed8\u8bbe\u7f6e-\u89e3\u7ed1\u652f\u4ed8\u5b9d\u81ea\u52a8\u652f\u4ed8";
    public static String calculateParkingFeeChargingStandardCn = "\u8ba1\u7b97\u505c\u8f66\u8d39-\u67e5\u770b\u6536\u8d39\u6807\u51c6";
    public static String searchAction = "SearchAction";
    public static String offlineMapDelete = "OfflineMapDelete";
    public static String fcMapRelocation = "FCMapRelocation";
    public static String recommendToFriends = "RecommendToFriends";
    public static String pointsTaskBindPlate = "PointsTaskBindPlate";
    public static String parkingOrderMorePaymentMethod = "ParkingOrderMorePaymentMethod";
    public static String orderAutoPayToRecharge = "OrderAutoPayToRecharge";
    public static String calculateParkingFeeWantToReport = "CalculateParkingFeeWantToDoCorrected";
    public static String searchInputConfirmSearch = "\u641c\u7d22\u8f93\u5165\u6846-\u8f93\u5165\u5b57\u7b26\u5e76\u786e\u5b9a\u641c\u7d22";
    public static String offlineMapDownloadedDelete = "\u79bb\u7ebf\u5730\u56fe\uff08\u5df2\u4e0b\u8f7d\uff09-\u5220\u9664";
    public static String findCarRouteRelocation = "\u627e\u8f66\u8def\u7ebf-\u91cd\u65b0\u5b9a\u4f4d";
    public static String mineRecommendRewards = "\u6211\u7684-\u63a8\u8350\u6709\u5956";
    public static String pointsTaskBindPlateCn = "\u79ef\u5206\u4efb\u52a1-\u7ed1\u5b9a\u8f66\u724c\u53f7\u505a\u4efb\u52a1";
    public static String parkingOrderMorePayment = "\u505c\u8f66\u8ba2\u5355-\u66f4\u591a\u652f\u4ed8\u65b9\u5f0f";
    public static String parkingOrderTopUp = "\u505c\u8f66\u8ba2\u5355-\u5145\u503c";
    public static String calculateParkingFeeWantToReportCn = "\u8ba1\u7b97\u505c\u8f66\u8d39-\u6211\u8981\u62a5\u9519";
    public static String freeParkShowPark = "FreeParkShowPark";
    public static String offlineMapCancelSelected = "OfflineMapCancelSelected";
    public static String routeMapSymbolButtonPressed = "RouteMapSymbolButtonDidPressed";
    public static String moreFavoriteParks = "MoreFavoriteParks";
    public static String pointsTaskBindPhone = "PointsTaskBindPhone";
    public static String parkingOrderPayNow = "ParkingOrderPayImmediately";
    public static String loginShowPassword = "LoginShowPassword";
    public static String parkSearchFavoriteParkClicked = "ParkSearchFavoriteParkClicked";
    public static String freeParkParkingLot = "\u514d\u8d39\u505c\u8f66\u573a-\u505c\u8f66\u573a";
    public static String offlineMapDownloadedCancelSelect = "\u79bb\u7ebf\u5730\u56fe\uff08\u5df2\u4e0b\u8f7d\uff09-\u53d6\u6d88\u9009\u4e2d";
    public static String findCarRouteLegend = "\u627e\u8f66\u8def\u7ebf-\u56fe\u4f8b";
    public static String moreFavoriteParksCn = "\u66f4\u591a-\u505c\u8f66\u573a\u6536\u85cf";
    public static String pointsTaskBindPhoneCn = "\u79ef\u5206\u4efb\u52a1-\u7ed1\u5b9a\u624b\u673a\u53f7\u505a\u4efb\u52a1";
    public static String parkingOrderPayNowCn = "\u505c\u8f66\u8ba2\u5355-\u7acb\u5373\u652f\u4ed8";
    public static String loginShowPasswordCn = "\u767b\u5f55-\u663e\u793a\u5bc6\u7801\u660e\u6587";
    public static String searchFavoriteParkFolder = "\u641c\u7d22-\u6536\u85cf\u5939\u505c\u8f66\u573a";
    public static String parkSummaryShow = "ParkSummaryShow";
    public static String allCitiesSelectAndDownload = "AllCitiesSelectedAndDownload";
    public static String routeMapDone = "RouteMapDone";
    public static String moreParkMap = "MoreParkMap";
    public static String pointsTaskAccessVehicleInsurance = "PointsTaskAccessVehicleInsurance";
    public static String parkingOrderAlreadyLeaveCancel = "ParkingOrderAlreadyLeaveCancel";
    public static String loginClickToLogin = "LoginClickToLogin";
    public static String parkSearchLoginButtonClicked = "ParkSearchLoginButtonClicked";
    /**
     * Ends in lower-case ASCII "icon" after three escaped characters, a hyphen and three more, for
     * a length of 11. The earlier gasStationIconCn ends in "Icon", and equals treats the two
     * spellings as different.
     */
    public static String parkingLotIcon = "\u505c\u8f66\u573a-\u505c\u8f66\u573aicon";
    public static String allCitiesDownloadCityMap = "\u5168\u90e8\u57ce\u5e02-\u4e0b\u8f7d\u57ce\u5e02\u5730\u56fe";
    public static String findCarRouteFinished = "\u627e\u8f66\u8def\u7ebf-\u5b8c\u6210\u627e\u8f66";
    public static String moreParkOfflineMap = "\u66f4\u591a-\u505c\u8f66\u573a\u79bb\u7ebf\u5730\u56fe";
    public static String pointsTaskVehicleInsuranceCn = "\u79ef\u5206\u4efb\u52a1-\u8f66\u9669\u505a\u4efb\u52a1";
    public static String alreadyLeaveCancelCn = "\u6211\u5df2\u51fa\u573a-\u53d6\u6d88";
    public static String loginLogin = "\u767b\u5f55-\u767b\u5f55";
    public static String searchRegisterLogin = "\u641c\u7d22-\u6ce8\u518c\u767b\u9646";
    /**
     * The runs from here through the password-setting labels are seven fields long rather than
     * eight. Each escaped run still has the same size as the id run before it, so the positional
     * match between the two still holds.
     */
    public static String findParkShowTraffic = "FindParkShowTraffic";
    public static String allCitiesSearch = "AllCitiesSearch";
    public static String fpSearchPoi = " FPSearchPoi";
    public static String moreCityMap = "MoreCityMap";
    public static String pointsTaskAccessVehicleStore = "PointsTaskAccessVehicleStore";
    public static String parkingOrderAlreadyLeaveSure = "ParkingOrderAlreadyLeaveSure";
    public static String loginFindPassword = "LoginFindPassword";
    public static String findCarPositionShowTraffic = "\u627e\u8f66\u4f4d-\u663e\u793a\u8def\u51b5";
    public static String allCitiesSearchCn = "\u5168\u90e8\u57ce\u5e02-\u641c\u7d22";
    public static String findCarPositionSearchInput = "\u627e\u8f66\u4f4d-\u641c\u7d22\u8f93\u5165\u6846";
    public static String moreCityOfflineMap = "\u66f4\u591a-\u57ce\u5e02\u79bb\u7ebf\u5730\u56fe";
    public static String pointsTaskVehicleStoreCn = "\u79ef\u5206\u4efb\u52a1-\u6c7d\u8f66\u7528\u54c1\u505a\u4efb\u52a1";
    public static String alreadyLeaveConfirmCn = "\u6211\u5df2\u51fa\u573a-\u6211\u7684\u51fa\u573a";
    public static String loginForgotPassword = "\u767b\u5f55-\u5fd8\u8bb0\u5bc6\u7801";
    public static String findParkHideTraffic = "FindParkHideTraffic";
    /**
     * Differs from FP_PARK_RECOMMEND_PARKING_TIME only in the case of its second letter. As a
     * result, equals returns false between the two while equalsIgnoreCase returns true.
     */
    public static String fpParkRecommendParkingTime = "FPParkRecommendParkingTime";
    public static String findParkVoiceSearch = "FindParkVoiceSearch";
    public static String moreNavigationSelection = "MoreNavigationSelection";
    public static String pointsTaskAccessIdea = "PointsTaskAccessIdea";
    public static String parkingRecordDetailComplaints = "ParkingRecordDetailComplaints";
    public static String loginToRegister = "LoginToRegister";
    public static String findCarPositionHideTraffic = "\u627e\u8f66\u4f4d-\u4e0d\u663e\u793a\u8def\u51b5";
    /**
     * Same escaped sequence as RECOMMEND_RULES_PARKING_DURATION, so both names yield one interned
     * String.
     */
    public static String recommendRulesParkingDuration = "\u63a8\u8350\u89c4\u5219-\u505c\u8f66\u65f6\u957f";
    public static String findCarPositionVoiceIcon = "\u627e\u8f66\u4f4d-\u641c\u7d22\u8bed\u97f3icon";
    public static String moreMapNavigationSelection = "\u66f4\u591a-\u5730\u56fe\u5bfc\u822a\u9009\u62e9";
    public static String pointsTaskIdeaCn = "\u79ef\u5206\u4efb\u52a1-\u5947\u601d\u5999\u60f3";
    public static String parkingRecordDetailComplaintsCn = "\u505c\u8f66\u8bb0\u5f55\u8be6\u60c5-\u6211\u8981\u6295\u8bc9";
    public static String loginRegister = "\u767b\u5f55-\u6ce8\u518c";
    public static String findParkLocationActive = "FindParkLocationActive";
    public static String fpParkRecommendDistance = "FPParkRecommendDistance";
    public static String findParkSelectedShowPoiTypes = "FindParkSelectedShowPoiTypes";
    public static String moreAutoUpdateOfflineMap = "MoreAutoUpdateOfflineMap";
    public static String pointsTaskAccessSurvey = "PointsTaskAccessSurvey";
    public static String mainBannerFreeParkingTapped = "MainBannerFreeParkingTappedCount";
    public static String modifyPasswordShowPassword = "ModifyPasswordShowPassword";
    public static String findCarPositionLocate = "\u627e\u8f66\u4f4d-\u5b9a\u4f4d";
    /**
     * Shares its name stem with RECOMMEND_RULES_SEARCH_RANGE but holds a longer sequence: 12
     * characters against 9. The two compare unequal.
     */
    public static String recommendRulesSearchRange = "\u63a8\u8350\u89c4\u5219-\u505c\u8f66\u573a\u641c\u7d22\u8303\u56f4";
    public static String findCarPositionFilter = "\u627e\u8f66\u4f4d-\u7b5b\u9009";
    public static String moreAutoUpdateOfflineMapWife = "\u66f4\u591a-wife\u4e0b\u81ea\u52a8\u66f4\u65b0\u79bb\u7ebf\u5730\u56fe";
    public static String pointsTaskSurveyCn = "\u79ef\u5206\u4efb\u52a1-\u95ee\u5377\u8bc4\u6d4b";
    public static String dashboardRemainingFreeDuration = "\u4eea\u8868\u76d8-\u5269\u4f59\u514d\u8d39\u65f6\u957f";
    public static String modifyPasswordShowPasswordCn = "\u4fee\u6539\u5bc6\u7801-\u663e\u793a\u5bc6\u7801\u660e\u6587";
    public static String fpSearchPoiFromAppMainPage = "FPSearchPoiFromAppMainPage";
    public static String fpListEnterCount = "FPListEnterCount";
    public static String searchListMapNavigation = "SearchListMapNavigation";
    public static String mapPoiTypeRecommendPark = "MapPoiTypeRecommendPark";
    public static String moreQuestions = "MoreQuestions";
    public static String myMonthCardsAddCard = "MyMonthCardsAddCard";
    public static String mainBannerParkingSafelyTapped = "MainBannerParkingSafelyTappedCount";
    public static String modifyPasswordClickToSure = "ModifyPasswordClickToSure";
    public static String searchInputBox = "\u641c\u7d22\u8f93\u5165\u6846";
    public static String parkingLotListMode = "\u505c\u8f66\u573a-\u5217\u8868\u6a21\u5f0f";
    public static String recentSearchNavigation = "\u6700\u8fd1\u641c\u7d22\u8bb0\u5f55-\u5bfc\u822a";
    public static String findCarPositionRecommendPark = "\u627e\u8f66\u4f4d-\u63a8\u8350\u8f66\u573a";
    public static String moreQuestionsCn = "\u66f4\u591a-\u5e38\u89c1\u95ee\u9898";
    public static String myMonthCardsAddExisting = "\u6211\u7684\u6708\u5361-\u6dfb\u52a0\u5df2\u6709\u6708\u5361";
    public static String dashboardRemoveFee = "\u4eea\u8868\u76d8-\u53bb\u7f34\u8d39";
    public static String modifyPasswordConfirmCn = "\u4fee\u6539\u5bc6\u7801-\u786e\u5b9a";
    /**
     * Identical to MAIN_VOICE_SEARCH_ID, so an event sent through either field carries the same
     * id.
     */
    public static String mainVoiceSearch = "MainVoiceSearch";
    public static String fpMainParkSummaryNav = "FPMainParkSummaryNav";
    public static String scanToPayPlateToPay = "ScanToPayPlateToPay";
    public static String mapPoiTypeFreePark = "MapPoiTypeFreePark";
    public static String moreAboutUs = "MoreAboutUs";
    public static String exchangeCouponExchange = "ExchangeCouponExchange";
    public static String mainBannerParkingPostPaidTapped = "MainBannerParkingPostPaidTappedCount";
    public static String setPasswordShowPassword = "SetPasswordShowPassword";
    /**
     * Identical to MAIN_VOICE_SEARCH_LABEL. Together with the id pair above, this event's id and
     * its label each exist under two field names.
     */
    public static String homeVoiceSearch = "\u9996\u9875-\u8bed\u97f3\u641c\u7d22";
    public static String parkingLotNavigation = "\u505c\u8f66\u573a-\u5bfc\u822a";
    public static String scanToPayPlateToPayCn = "\u626b\u7801\u4ed8\u8d39-\u8f66\u724c\u53f7\u4ed8\u8d39";
    public static String findCarPositionFreePark = "\u627e\u8f66\u4f4d-\u514d\u8d39\u8f66\u573a";
    public static String moreAboutUsCn = "\u66f4\u591a-\u5173\u4e8e\u6211\u4eec";
    public static String exchangeCouponExchangeCn = "\u4f18\u60e0\u5151\u6362-\u5151\u6362";
    public static String dashboardAutoPayOnExit = "\u4eea\u8868\u76d8-\u51fa\u573a\u81ea\u52a8\u7f34\u8d39";
    public static String setPasswordShowPasswordCn = "\u8bbe\u7f6e\u5bc6\u7801-\u663e\u793a\u5bc6\u7801\u660e\u6587";
    /**
     * Not the same value as mainScanToPayTapped, which lacks both "Find" and the "Count" suffix.
     * Choosing one field or the other therefore sends a different id.
     */
    public static String mainFindScanToPayTapped = "MainFindScanToPayTappedCount";
    public static String parkDetailShow = "ParkDetailShow";
    public static String scanToPayOpenLight = "ScanToPayOpenTheLight";
    public static String mapPoiTypeGasStation = "MapPoiTypeGasStation";
    public static String accountAvatar = "AccountManageMentAvatar";
    public static String exchangeCouponRule = "ExchangeCouponRule";
    public static String mainBannerPayBufferTapped = "MainBannerPayBufferTimeTappedCount";
    public static String setPasswordClickToSure = "SetPasswordClickToSure";
    public static String homeScanToPay = "\u9996\u9875-\u626b\u7801\u4ed8\u8d39";
    public static String parkingLotDetail = "\u505c\u8f66\u573a-\u505c\u8f66\u573a\u8be6\u60c5";
    public static String scanToPayOpenLightCn = "\u626b\u7801\u4ed8\u8d39-\u5f00\u706f";
    public static String findCarPositionGasStation = "\u627e\u8f66\u4f4d-\u52a0\u6cb9\u7ad9";
    public static String accountAvatarCn = "\u8d26\u6237\u7ba1\u7406-\u5934\u50cf";
    public static String exchangeCouponRuleCn = "\u4f18\u60e0\u5151\u6362-\u5151\u6362\u89c4\u5219";
    public static String dashboardRemainingExitTime = "\u4eea\u8868\u76d8-\u5269\u4f59\u51fa\u573a\u65f6\u95f4";
    public static String setPasswordConfirm = "\u8bbe\u7f6e\u5bc6\u7801-\u786e\u5b9a";
    public static String mainFindCarTapped = "MainFindCarTappedCount";
    public static String shareParkingLotInput = "ShareParkingLotInput";
    /**
     * Pure ASCII like the ids around it, but lower-case and hyphen-separated rather than camel
     * case. Its escaped companion by name is plateToPayInputBoxCn in the following run.
     */
    public static String plateToPayInputBox = "chepaihaofufei-shurukuang";
    public static String mapPoiTypeChargeStation = "MapPoiTypeChargeStation";
    public static String accountNickName = "AccountManageMentNickName";
    public static String outOfDateCouponCodeAdsViewTimes = "OutOfDateCouponCodeAdsViewTimes";
    public static String mainBannerPayOverTapped = "MainBannerPayOverTimeTappedCount";
    public static String mainCloseAdd = "MainCloseAdd";
    public static String homeFindCarInParking = "\u9996\u9875-\u573a\u5185\u627e\u8f66";
    public static String shareSpotCountSubmit = "\u5206\u4eab\u8f66\u4f4d\u6570-\u8f93\u5165\u8f66\u4f4d\u6570\u63d0\u4ea4\u6570";
    public static String plateToPayInputBoxCn = "\u8f66\u724c\u53f7\u4ed8\u8d39-\u8f93\u5165\u6846";
    public static String findCarPositionChargingStation = "\u627e\u8f66\u4f4d-\u5145\u7535\u7ad9";
    public static String accountNickNameCn = "\u8d26\u6237\u7ba1\u7406-\u6635\u79f0";
    public static String exchangeCouponPastActivitiesCn = "\u4f18\u60e0\u5151\u6362-\u67e5\u770b\u5f80\u671f\u6d3b\u52a8";
    public static String dashboardTimeout = "\u4eea\u8868\u76d8-\u8d85\u65f6";
    public static String homeCloseAd = "\u9996\u9875-\u5e7f\u544a\u4f4d\u5173\u95ed";
    public static String mainFindParkTapped = "MainFindParkTappedCount";
    public static String parkDetailShare = "ParkDetailShare";
    public static String plateToPayTapToPay = "PlateToPayTapToPay";
    public static String mapPoiTypePark = "MapPoiTypePark";
    public static String accountSex = "AccountManageMentSex";
    public static String myCarsAddCar = "MyCarsAddCar";
    /**
     * Differs from mainFindScanToPayHasParkingCar, which leaves out "TappedCount", so the two
     * fields are separate ids despite their near-identical names.
     */
    public static String mainFindScanToPayTappedHasParkingCar = "MainFindScanToPayTappedCountHasParkingCar";
    public static String ideaAddPic = "IdeaAddPic";
    public static String homeFindCarPosition = "\u9996\u9875-\u627e\u8f66\u4f4d";
    public static String parkDetailShareCn = "\u505c\u8f66\u573a\u8be6\u60c5-\u5206\u4eab";
    public static String plateToPayGoPayCn = "\u8f66\u724c\u53f7\u4ed8\u8d39-\u53bb\u4ea4\u8d39";
    public static String findCarPositionAllParks = "\u627e\u8f66\u4f4d-\u5168\u90e8\u8f66\u573a";
    public static String accountSexCn = "\u8d26\u6237\u7ba1\u7406-\u6027\u522b";
    public static String myCarsAddCarCn = "\u6211\u7684\u8f66\u8f86-\u6dfb\u52a0\u8f66\u8f86";
    public static String homeScanToPayBannerHasVehicle = "\u9996\u9875-\u626b\u7801\u4ed8\u8d39-\u4e14banner\u4e0a\u6709\u8f66\u8f86";
    public static String wonderIdeaAddPic = "\u5947\u601d\u5999\u60f3-\u6dfb\u52a0\u56fe\u7247";
    public static String mainMineTapped = "MainMineTappedCount";
    public static String fpParkDetailTapFavorite = "FPParkDetailTapFavorite";
    public static String fcTypePhoto = "FCTypePhoto";
    public static String findParkSelectFromAllList = "FindParkSelectParkFromAllList";
    public static String accountPointsRank = "AccountManageMentPointsRank";
    public static String myCarsEdit = "MyCarsEdit";
    public static String mainBannerPromotionCount = "MainBannerPromotionCount";
    public static String ideaSubmit = "IdeaSubmit";
    public static String homeMine = "\u9996\u9875-\u6211\u7684";
    public static String parkDetailFavoriteCn = "\u505c\u8f66\u573a\u8be6\u60c5-\u6536\u85cf";
    public static String findCarInsidePhoto = "\u573a\u5185\u627e\u8f66-\u62cd\u7167";
    public static String findCarPositionAllParkList = "\u627e\u8f66\u4f4d\uff08\u5168\u90e8\u505c\u8f66\u573a\u5217\u8868\uff09-\u9009\u62e9\u505c\u8f66\u573a";
    /**
     * Same sequence as accountMyLevel further down.
     */
    public static String accountMyLevelCn = "\u8d26\u6237\u7ba1\u7406-\u6211\u7684\u7b49\u7ea7";
    public static String myCarsEditCn = "\u6211\u7684\u8f66\u8f86-\u7f16\u8f91";
    public static String homeBannerNearbyDiscount = "\u9996\u9875banner\u9644\u8fd1\u4f18\u60e0";
    public static String wonderIdeaSubmit = "\u5947\u601d\u5999\u60f3-\u63d0\u4ea4";
    public static String mainAccessoryWalletTapCount = "MainAccessoryButtonTapCount_Wallet";
    public static String parkDetailCancelCollection = "ParkDetailCancelCollection";
    public static String fcTypeQrCode = "FCTypeQRCode";
    public static String mineShowMore = "MineShowMore";
    public static String accountMobile = "AccountManageMentMobile";
    public static String myCarsAutoPay = "MyCarsAutoPay";
    public static String mainBannerInsuranceCount = "MainBannerInsuranceCount";
    public static String amendParkInfoAddPic = "AmendParkInfoAddPic";
    public static String expandMenuMyWallet = "\u5c55\u5f00\u4e0b\u62c9\u83dc\u5355-\u6211\u7684\u94b1\u5305";
    public static String parkDetailCancelFavoriteCn = "\u505c\u8f66\u573a\u8be6\u60c5-\u53d6\u6d88\u6536\u85cf";
    public static String findCarInsideQrCode = "\u573a\u5185\u627e\u8f66-\u626b\u7801\u627e\u8f66";
    /**
     * Same sequence as mineMore.
     */
    public static String mineMoreCn = "\u6211\u7684-\u66f4\u591a";
    /**
     * Starts with the whole of accountPhoneNumber's value and adds one more escaped character: 10
     * characters against 9. For that reason startsWith returns true from this value to that one,
     * while equals returns false.
     */
    public static String accountMobileCn = "\u8d26\u6237\u7ba1\u7406-\u624b\u673a\u53f7\u7801";
    public static String myCarsAutoPayCn = "\u6211\u7684\u8f66\u8f86-\u81ea\u52a8\u652f\u4ed8";
    public static String homeBannerCarInsurance = "\u9996\u9875banner\u8f66\u9669";
    public static String reportErrorAddPic = "\u6211\u8981\u62a5\u9519-\u6dfb\u52a0\u56fe\u7247";
    public static String mainAccessoryPointsRankTapCount = "MainAccessoryButtonTapCount_PointsRank";
    public static String parkDetailShareParkingLot = "ParkDetailShareParkingLot";
    public static String fcTypeCarSpot = "FCTypeCarSpot";
    public static String mineAccountManagement = "MineAccountManagement";
    public static String accountPassword = "AccountManageMentPassword";
    public static String mineParkPayHistoriesDetail = "MineParkPayHistoriesDetail";
    public static String mainBannerParkingVipWithoutPay = "MainBannerParkingVIPWithoutPayTappedCount";
    public static String amendParkInfoSubmit = "AmendParkInfoSubmit";
    public static String expandMenuPointsLevel = "\u5c55\u5f00\u4e0b\u62c9\u83dc\u5355-\u79ef\u5206\u7b49\u7ea7";
    public static String parkDetailShareSpotCount = "\u505c\u8f66\u573a\u8be6\u60c5-\u5206\u4eab\u8f66\u4f4d\u6570";
    public static String findCarInsideCarSpot = "\u573a\u5185\u627e\u8f66-\u8f66\u4f4d\u53f7\u627e\u8f66";
    public static String mineAccountManagementCn = "\u6211\u7684-\u8d26\u6237\u7ba1\u7406";
    /**
     * Same sequence as accountChangePassword, and the account-management logout label here equals
     * accountExitLogin. Both pairs are single interned strings under two names.
     */
    public static String accountModifyPasswordCn = "\u8d26\u6237\u7ba1\u7406-\u4fee\u6539\u5bc6\u7801";
    public static String parkingRecordsDetailCn = "\u505c\u8f66\u8bb0\u5f55-\u8be6\u60c5";
    public static String dashboardVipUser = "\u4eea\u8868\u76d8-\u8d35\u5bbe\u7528\u6237";
    public static String reportErrorSubmit = "\u6211\u8981\u62a5\u9519-\u63d0\u4ea4";
    public static String trafficViolationEnterCount = "TrafficViolationEnterCount";
    public static String fpParkDetailCorrection = "FPParkDetailCorrection";
    public static String findCarByQRCodeRecordCarTapped = "FindCarByQRCodeRecordCarTapped";
    public static String mineMyCollections = "MineMyCollections";
    public static String accountLogout = "AccountManageMentLogout";
    public static String messageCenterClear = "MessageCenterClear";
    public static String mainCarInsuranceTapped = "MainCarInsuranceTappedCount";
    /**
     * This value is a prefix of seven values in the class: itself, the price and distance priority
     * filters, and the four distance suffixes from 500m to 3km. A startsWith test against it
     * matches all seven, and against nothing else here.
     */
    public static String parkListConditionalFilter = "ParkListConditionalFilter";
    public static String expandMenuTrafficViolation = "\u5c55\u5f00\u4e0b\u62c9\u83dc\u5355-\u67e5\u8fdd\u7ae0";
    public static String parkDetailCorrectionCn = "\u505c\u8f66\u573a\u8be6\u60c5-\u7ea0\u9519";
    public static String qrCodeFindCarRecordSpot = "\u4e8c\u7ef4\u7801\u627e\u8f66-\u70b9\u51fb\u8bb0\u5f55\u8f66\u4f4d";
    public static String mineMyCollectionsCn = "\u6211\u7684-\u6211\u7684\u6536\u85cf";
    public static String accountLogoutCn = "\u8d26\u6237\u7ba1\u7406-\u9000\u51fa\u767b\u5f55";
    /**
     * Same sequence as messageCenterClearAll, and messageCenterShowDetailCn equals
     * messageCenterView. Editing one member of a pair leaves its twin unchanged.
     */
    public static String messageCenterClearCn = "\u6d88\u606f\u4e2d\u5fc3-\u6e05\u7a7a";
    public static String homeMyInsurance = "\u9996\u9875-\u6211\u7684\u8f66\u9669";
    public static String parkListDistanceFilter = "\u505c\u8f66\u573a\u5217\u8868-\u8ddd\u79bb\u7b5b\u9009";
    public static String mainAccessoryCarlifeArticleTapCount = "MainAccessoryButtonTapCount_CarlifeArticle";
    public static String fpParkDetailNav = "FPParkDetailNav";
    public static String findCarBySpotRecordCarTapped = "FindCarBySpotRecordCarTapped";
    public static String mineMyWallet = "MineMyWallet";
    public static String accountLogoff = "AccountManageMentLogoff";
    public static String messageCenterShowDetail = "MessageCenterShowDetail";
    public static String mainCouponTapped = "MainCouponTappedCount";
    /**
     * These underscore-suffixed ids and the EVENT_DISTANCE ids further down are two separate sets
     * of values for distance filters. A value from one set never equals a value from the other.
     */
    public static String parkListFilter500m = "ParkListConditionalFilter_500m";
    public static String expandMenuPpCarLife = "\u5c55\u5f00\u4e0b\u62c9\u83dc\u5355-PP\u8f66\u751f\u6d3b";
    public static String parkDetailNavigation = "\u505c\u8f66\u573a\u8be6\u60c5-\u5bfc\u822a";
    public static String carSpotFindCarRecordSpot = "\u8f66\u4f4d\u53f7\u627e\u8f66-\u70b9\u51fb\u8bb0\u5f55\u8f66\u4f4d";
    public static String mineMyWalletCn = "\u6211\u7684-\u6211\u7684\u94b1\u5305";
    /**
     * Same length as accountCancelAccount, at 9 characters, but the last escaped character
     * differs, so equals returns false. Equal lengths alone never show that two labels match.
     */
    public static String accountLogoffCn = "\u8d26\u6237\u7ba1\u7406-\u6ce8\u9500\u8d26\u53f7";
    public static String messageCenterShowDetailCn = "\u6d88\u606f\u4e2d\u5fc3-\u67e5\u770b";
    public static String homeCoupon = "\u9996\u9875-\u4f18\u60e0\u5238";
    /**
     * Escaped text followed by the ASCII suffix "-500m" gives 5 + 1 + 4 + 1 + 4 = 15 characters.
     * The 1km label below comes to 14 because its suffix is one character shorter.
     */
    public static String parkListDistanceFilter500m = "\u505c\u8f66\u573a\u5217\u8868-\u8ddd\u79bb\u7b5b\u9009-500m";
    public static String mainAccessoryOilTapCount = "MainAccessoryButtonTapCount_Oil";
    public static String parkDetailChargingStandard = "ParkDetailChargingStandard";
    public static String fcCleanAllSpots = "FCCleanAllSpots";
    public static String mineMyCoupons = "MineMyCoupons";
    public static String myCouponsUsageUrlInstruction = "MyCouponsUsageUrlInstruction";
    public static String myInvoiceRecords = "MyInvoiceRecords";
    public static String mainBottomAds = "MainBottomAds";
    public static String parkListFilter1km = "ParkListConditionalFilter_1km";
    public static String expandMenuOilCalculator = "\u5c55\u5f00\u4e0b\u62c9\u83dc\u5355-\u6cb9\u8017\u8ba1\u7b97\u5668";
    public static String detailPageChargingInfo = "\u8be6\u60c5\u9875-\u6536\u8d39\u4fe1\u606f";
    public static String carSpotFindCarClearMarks = "\u8f66\u4f4d\u53f7\u627e\u8f66-\u6e05\u9664\u6807\u8bb0";
    public static String mineParkingCouponsCn = "\u6211\u7684-\u505c\u8f66\u5238";
    public static String parkingCouponsUsageInstructions = "\u6211\u7684\u505c\u8f66\u5238-\u4f7f\u7528\u8bf4\u660e";
    public static String requestInvoiceRecordsCn = "\u6211\u8981\u53d1\u7968-\u5f00\u7968\u8bb0\u5f55";
    public static String homeJdBanner = "\u9996\u9875-\u4eac\u4e1cbanner";
    public static String parkListDistanceFilter1km = "\u505c\u8f66\u573a\u5217\u8868-\u8ddd\u79bb\u7b5b\u9009-1km";
    public static String prDailyCheckinOnMainPage = "PRDailyCheckinOnMainPage";
    public static String parkDetailCalculateParkingFee = "ParkDetailCalculateParkingFee";
    public static String findCarBySpotTapToFind = "FindCarBySpotTapToFind";
    public static String minePointsRank = "MinePointsRank";
    public static String couponsExchangeCouponsWithPoints = "MyCouponsExchangeCouponsWithPoints";
    public static String myInvoiceShowInvoiceIntro = "MyInvoiceShowInvoiceIntro";
    public static String parkDetailPredictScrollCount = "ParkdetailPredictScrollCount";
    public static String parkListFilter2km = "ParkListConditionalFilter_2km";
    /**
     * Holds the same sequence as dailyCheckin. The two names differ only in the case of one
     * letter. Java identifiers are case-sensitive, so they are separate fields that happen to
     * share one interned value.
     */
    public static String dailyCheckIn = "\u6bcf\u65e5\u7b7e\u5230";
    public static String detailPageCalculateFee = "\u8be6\u60c5\u9875-\u8ba1\u7b97\u505c\u8f66\u8d39";
    public static String findCarPositionLoveCarButton = "\u8f66\u4f4d\u53f7\u627e\u8f66-\u5bfb\u627e\u7231\u8f66\uff08\u70b9\u51fb\u5bfb\u627e\u7231\u8f66\u6309\u94ae\uff09";
    public static String minePointsCn = "\u6211\u7684-\u79ef\u5206";
    public static String parkingCouponsExchange = "\u6211\u7684\u505c\u8f66\u5238-\u79ef\u5206\u5151\u6362\u505c\u8f66\u5238";
    public static String requestInvoiceInstructionsCn = "\u6211\u8981\u53d1\u7968-\u67e5\u770b\u5f00\u7968\u8bf4\u660e";
    public static String parkDetailSlidePredictPanel = "\u505c\u8f66\u573a\u8be6\u60c5-\u6ed1\u52a8\u9884\u6d4b\u9762\u677f";
    public static String parkListDistanceFilter2km = "\u505c\u8f66\u573a\u5217\u8868-\u8ddd\u79bb\u7b5b\u9009-2km";
    public static String fpSearchPageFreeButtonTapCount = "FPSearchPageFreeButtonTapCount";
    public static String gasStationShowDetail = "GasStationShowDetail";
    public static String fcNearestElevator = "FCNearestElevator";
    public static String mineMonthCards = "MineMonthCards";
    public static String myCouponsShowInvalid = "MyCouponsShowInvalidCoupons";
    public static String articlesListFavoritesButtonTapCount = "ArticlesListFavoritesArticlesButtonTapCount";
    public static String myWalletBalanceToBalanceRecords = "MyWalletBalanceToBlanceRecords";
    public static String parkListFilter3km = "ParkListConditionalFilter_3km";
    public static String searchInputFreeParking = "\u641c\u7d22\u8f93\u5165\u6846-\u514d\u8d39\u505c\u8f66\u573a";
    public static String gasStationClickListItem = "\u52a0\u6cb9\u7ad9-\u70b9\u51fb\u5217\u8868\u9879\u52a0\u6cb9\u7ad9";
    public static String carSpotFindCarElevatorEntrance = "\u8f66\u4f4d\u53f7\u627e\u8f66-\u5927\u53a6\u7535\u68af\u5165\u53e3";
    public static String mineMonthCardsCn = "\u6211\u7684-\u6708\u5361";
    public static String parkingCouponsHistory = "\u6211\u7684\u505c\u8f66\u5238-\u67e5\u770b\u5386\u53f2\u4f18\u60e0\u5238";
    public static String ppCarLifeMyFavorites = "pp\u8f66\u751f\u6d3b-\u6211\u7684\u6536\u85cf";
    public static String myWalletBalanceCn = "\u6211\u7684\u94b1\u5305-\u4f59\u989d";
    public static String parkListDistanceFilter3km = "\u505c\u8f66\u573a\u5217\u8868-\u8ddd\u79bb\u7b5b\u9009-3km";
    /**
     * From here the ids use upper-case names. The ID or EVENT suffix on each name pairs it by stem
     * with a label further down, which ends in LABEL, DESC or NAME instead. For example,
     * BANNER_PARKING_FREE_ID goes with BANNER_PARKING_FREE_LABEL. Unlike the earlier runs, this
     * block relies on those name stems rather than on position.
     */
    public static String BAIKE_COLLECT_EVENT = "BaikeCollect";
    public static String BANNER_PARKING_FREE_ID = "BannerParkingFree";
    public static String BANNER_PARKING_POSTPAID_ID = "BannerParkingPostpaid";
    public static String BANNER_PARKING_SAFELY_ID = "BannerParkingSafely";
    public static String BANNER_PARKING_SPECIAL_CAR_ID = "BannerParkingSpecialCar";
    public static String BANNER_PAY_BUFFER_ID = "BannerPayBuffer";
    public static String BANNER_PAY_OVER_TIME_ID = "BannerPayOverTime";
    public static String COMPLAIN_EVENT_ID = "Complain";
    /**
     * These two break the suffix scheme. Their labels are EVENTLOGINREGISTERSETPASSWORDCONFIRM and
     * EVENTLOGINREGISTERSETPASSWORDSHOWPASSWORDCN, so replacing a suffix does not find them.
     */
    public static String EVENTLOGINREGISTERSETPASSWORDCLICKTOSURE = "LoginRegisterSetPasswordClickToSure";
    public static String EVENTLOGINREGISTERSETPASSWORDSHOWPASSWORD = "LoginRegisterSetPasswordShowPassword";
    /**
     * These ids sit apart from the ParkListConditionalFilter values. For example, "Distance1km"
     * shares no prefix with "ParkListConditionalFilter_1km", so a prefix test against
     * parkListConditionalFilter does not match them.
     */
    public static String EVENT_DISTANCE_1KM = "Distance1km";
    public static String EVENT_DISTANCE_2KM = "Distance2km";
    public static String EVENT_DISTANCE_3KM = "Distance3km";
    public static String EVENT_DISTANCE_500M = "Distance500m";
    public static String EVENT_DISTANCE_POP = "DistancePop";
    public static String EVENT_FREE_PARKING_ITEM = "FreeParkingItem";
    public static String EVENT_GAS_ITEM = "GasItem";
    public static String EVENT_NAVIGATE_TO_PARK = "NavigateToPark";
    public static String EVENT_PARK_ITEM = "ParkItem";
    public static String EVENT_SORT_BY_DISTANCE = "SortByDistance";
    public static String EVENT_SORT_BY_PRICE = "SortByPrice";
    public static String FOOTER_AD_CLICK_ID = "FooterAdClick";
    public static String FOOTER_AD_DELETE_ID = "FooterAdDelete";
    /**
     * Differs from fpParkRecommendDistance only in the case of its second letter, just as the
     * parking-time id below differs from fpParkRecommendParkingTime. As a result, equals treats
     * each pair as two ids.
     */
    public static String FP_PARK_RECOMMEND_DISTANCE = "FpParkRecommendDistance";
    public static String FP_PARK_RECOMMEND_PARKING_TIME = "FpParkRecommendParkingTime";
    public static String MAIN_ARTICLES_ID = "MainArticles";
    public static String MAIN_CAR_STORE_ID = "MainCarStore";
    public static String MAIN_COUPON_ID = "MainCoupon";
    public static String MAIN_FIND_CAR_ID = "MainFindCar";
    public static String MAIN_FIND_PARK_ID = "MainFindPark";
    public static String MAIN_OIL_WEAR_ID = "MainOilWear";
    public static String MAIN_PARK_PAY_ID = "MainParkPay";
    public static String MAIN_PARK_PAY_WITH_CARS_ID = "MainParkPayWithCars";
    public static String MAIN_PERSONAL_ID = "MainPersonal";
    public static String MAIN_REPORT_ID = "MainReport";
    public static String MAIN_REWARD_ID = "MainReward";
    public static String MAIN_SEARCH_ID = "MainSearch";
    public static String MAIN_VIOLATION_ID = "MainViolation";
    /**
     * Equal to mainVoiceSearch. Both fields hold the same interned string.
     */
    public static String MAIN_VOICE_SEARCH_ID = "MainVoiceSearch";
    public static String MAIN_WALLET_ID = "MainWallet";
    public static String NEARBY_INSURANCE_ID = "NearbyInsurance";
    public static String NEARBY_PROMOTION_ID = "NearbyPromotion";
    public static String POP_COLLECTIONS_ID = "PopCollections";
    public static String POP_FREE_PARK_ID = "PopFreePark";
    public static String POP_GAS_ID = "PopGas";
    public static String POP_OFFLINE_MAP_ID = "PopOfflineMap";
    public static String POP_RULE_ID = "PopRule";
    public static String ROUTE_NAV_EVENT_ID = "RouteNav";
    public static String SEARCH_HISTORY_POI_ID = "SearchHistoryPoi";
    /**
     * The WALLET ids with CLICK in their names pair with labels ending in NAME. The other WALLET
     * ids pair with labels ending in LABEL.
     */
    public static String WALLET_BALANCE_CLICK_ID = "WalletBalanceClick";
    public static String WALLET_BOUNDS_ID = "WalletBounds";
    public static String WALLET_COUPON_CODE_ID = "WalletCouponCode";
    public static String WALLET_COUPON_ID = "WalletCoupon";
    public static String WALLET_DETAIL_CLICK_ID = "WalletDetailClick";
    public static String WALLET_DETAIL_ID = "WalletDetail";
    public static String WALLET_MONTH_CARD_ID = "WalletMonthCard";
    public static String WALLET_PAY_CLICK_ID = "WalletPayClick";
    public static String WALLET_PAY_SETTING_CLICK_ID = "WalletPaySettingClick";
    public static String WALLET_RECHARGE_ID = "WalletRecharge";
    public static String WALLET_WITHHOLDING_ID = "WalletWithholding";
    /**
     * These camel-case ASCII ids have no escaped run after them, and their values differ from
     * similarly named earlier fields. For example, mainAccessoryOil holds "MainAccessoryOil",
     * whereas mainAccessoryOilTapCount holds "MainAccessoryButtonTapCount_Oil".
     */
    public static String findCarPositionBigElevatorEntrance = "FindCarPositionBigElevatorEntrance";
    public static String mainAccessoryCarlifeArticle = "MainAccessoryCarlifeArticle";
    public static String mainAccessoryOil = "MainAccessoryOil";
    public static String mainAccessoryWallet = "MainAccessoryWallet";
    public static String mainFindScanToPayHasParkingCar = "MainFindScanToPayHasParkingCar";
    public static String mainScanToPayTapped = "MainScanToPayTapped";
    public static String myCouponsExchangeWithPoints = "MyCouponsExchangeWithPoints";
    public static String myCouponsUsageInstruction = "MyCouponsUsageInstruction";
    public static String myInvoiceShowIntro = "MyInvoiceShowIntro";
    /**
     * One word short of outOfDateCouponCodeAdsViewTimes, which adds "Code", so the two are
     * distinct ids.
     */
    public static String outOfDateCouponAdsViewTimes = "OutOfDateCouponAdsViewTimes";
    /**
     * Holds a value of its own that matches neither parkListPricePriorityFilter nor any other
     * price-priority field. Sending it therefore never produces the same string as those fields.
     */
    public static String parkListPricePriorityEn = "ParkListPricePriorityEn";
    public static String plateNumberPaymentInput = "PlateNumberPaymentInput";
    /**
     * Labels for the upper-case ids start here and follow the same order as the ids, up to the
     * EVENT_DISTANCE group. The two RECOMMEND_RULES fields have no upper-case id partner.
     */
    public static String BAIKE_COLLECT_LABEL = "\u505c\u8f66\u767e\u79d1-\u6536\u85cf";
    public static String BANNER_PARKING_FREE_LABEL = "\u9996\u9875\u6a2a\u5e45-\u514d\u8d39\u505c\u8f66\u4e2d";
    public static String BANNER_PARKING_POSTPAID_LABEL = "\u9996\u9875\u6a2a\u5e45-\u505c\u8f66\u4e2d(\u5148\u505c\u540e\u4ed8)";
    public static String BANNER_PARKING_SAFELY_LABEL = "\u9996\u9875\u6a2a\u5e45-\u505c\u8f66\u4e2d";
    public static String BANNER_PARKING_SPECIAL_CAR_LABEL = "\u9996\u9875\u6a2a\u5e45-\u7279\u6b8a\u8f66\u8f86\u505c\u8f66\u4e2d";
    public static String BANNER_PAY_BUFFER_LABEL = "\u9996\u9875\u6a2a\u5e45-\u7f34\u8d39\u7f13\u51b2\u65f6\u95f4";
    public static String BANNER_PAY_OVER_TIME_LABEL = "\u9996\u9875\u6a2a\u5e45-\u7f34\u8d39\u5df2\u8d85\u65f6";
    public static String COMPLAIN_EVENT_LABEL = "\u505c\u8f66\u8bb0\u5f55\u8be6\u60c5-\u6295\u8bc9";
    public static String EVENTLOGINREGISTERSETPASSWORDCONFIRM = "\u6ce8\u518c\u8bbe\u7f6e\u5bc6\u7801-\u786e\u5b9a";
    public static String EVENTLOGINREGISTERSETPASSWORDSHOWPASSWORDCN = "\u6ce8\u518c\u8bbe\u7f6e\u5bc6\u7801-\u663e\u793a\u5bc6\u7801";
    /**
     * ASCII digits sit between escaped characters: five escaped, the hyphen, two escaped, the
     * digit 1 and two more escaped give a length of 11.
     */
    public static String EVENT_DISTANCE_1KM_DESC = "\u505c\u8f66\u573a\u5217\u8868-\u8ddd\u79bb1\u516c\u91cc";
    public static String EVENT_DISTANCE_2KM_DESC = "\u505c\u8f66\u573a\u5217\u8868-\u8ddd\u79bb2\u516c\u91cc";
    public static String EVENT_DISTANCE_3KM_DESC = "\u505c\u8f66\u573a\u5217\u8868-\u8ddd\u79bb3\u516c\u91cc";
    public static String EVENT_DISTANCE_500M_DESC = "\u505c\u8f66\u573a\u5217\u8868-\u8ddd\u79bb500\u7c73";
    public static String EVENT_DISTANCE_POP_DESC = "\u505c\u8f66\u573a\u5217\u8868-\u8ddd\u79bb\u7b5b\u9009";
    public static String EVENT_FREE_PARKING_ITEM_DESC = "\u505c\u8f66\u573a\u5217\u8868-\u514d\u8d39\u505c\u8f66\u573a";
    public static String EVENT_GAS_ITEM_DESC = "\u505c\u8f66\u573a\u5217\u8868-\u52a0\u6cb9\u7ad9";
    public static String EVENT_NAVIGATE_TO_PARK_DESC = "\u505c\u8f66\u573a\u5217\u8868-\u5bfc\u822a";
    public static String EVENT_PARK_ITEM_DESC = "\u505c\u8f66\u573a\u5217\u8868-\u505c\u8f66\u573a";
    public static String EVENT_SORT_BY_DISTANCE_DESC = "\u505c\u8f66\u573a\u5217\u8868-\u8ddd\u79bb\u4f18\u5148";
    public static String EVENT_SORT_BY_PRICE_DESC = "\u505c\u8f66\u573a\u5217\u8868-\u4ef7\u683c\u4f18\u5148";
    public static String FOOTER_AD_CLICK_LABEL = "\u9996\u9875\u5e95\u90e8\u5e7f\u544a-\u70b9\u51fb";
    public static String FOOTER_AD_DELETE_LABEL = "\u9996\u9875\u5e95\u90e8\u5e7f\u544a-\u5173\u95ed";
    public static String MAIN_ARTICLES_LABEL = "\u9996\u9875-\u8f66\u751f\u6d3b";
    public static String MAIN_CAR_STORE_LABEL = "\u9996\u9875-\u6c7d\u8f66\u7528\u54c1";
    public static String MAIN_COUPON_LABEL = "\u9996\u9875-\u505c\u8f66\u5238";
    public static String MAIN_FIND_CAR_LABEL = "\u9996\u9875-\u627e\u8f66";
    public static String MAIN_FIND_PARK_LABEL = "\u9996\u9875-\u627e\u8f66\u4f4d";
    public static String MAIN_OIL_WEAR_LABEL = "\u9996\u9875-\u8bb0\u6cb9\u94b1";
    public static String MAIN_PARK_PAY_LABEL = "\u9996\u9875-\u505c\u8f66\u7f34\u8d39";
    public static String MAIN_PARK_PAY_WITH_CARS_LABEL = "\u9996\u9875-\u505c\u8f66\u7f34\u8d39(\u6709\u8f66\u8f86)";
    public static String MAIN_PERSONAL_LABEL = "\u9996\u9875-\u4e2a\u4eba\u4e2d\u5fc3";
    public static String MAIN_REPORT_LABEL = "\u9996\u9875-\u7b7e\u5230";
    public static String MAIN_REWARD_LABEL = "\u9996\u9875-\u79ef\u5206";
    public static String MAIN_SEARCH_LABEL = "\u9996\u9875-\u641c\u7d22";
    public static String MAIN_VIOLATION_LABEL = "\u9996\u9875-\u67e5\u8fdd\u7ae0";
    public static String MAIN_VOICE_SEARCH_LABEL = "\u9996\u9875-\u8bed\u97f3\u641c\u7d22";
    public static String MAIN_WALLET_LABEL = "\u9996\u9875-\u94b1\u5305";
    public static String NEARBY_INSURANCE_LABEL = "\u9644\u8fd1-\u8f66\u9669";
    public static String NEARBY_PROMOTION_LABEL = "\u9644\u8fd1-\u4f18\u60e0\u6d3b\u52a8";
    public static String POP_COLLECTIONS_LABEL = "\u9996\u9875\u83dc\u5355-\u6536\u85cf\u5939";
    public static String POP_FREE_PARK_LABEL = "\u9996\u9875\u83dc\u5355-\u514d\u8d39\u505c\u8f66\u573a";
    public static String POP_GAS_LABEL = "\u9996\u9875\u83dc\u5355-\u52a0\u6cb9\u7ad9";
    public static String POP_OFFLINE_MAP_LABEL = "\u9996\u9875\u83dc\u5355-\u79bb\u7ebf\u5730\u56fe";
    public static String POP_RULE_LABEL = "\u9996\u9875\u83dc\u5355-\u63a8\u8350\u89c4\u5219";
    /**
     * Same sequence as recommendRulesParkingDuration.
     */
    public static String RECOMMEND_RULES_PARKING_DURATION = "\u63a8\u8350\u89c4\u5219-\u505c\u8f66\u65f6\u957f";
    /**
     * Shorter than recommendRulesSearchRange: 9 characters against 12, and they compare unequal
     * despite the shared theme of their names.
     */
    public static String RECOMMEND_RULES_SEARCH_RANGE = "\u63a8\u8350\u89c4\u5219-\u641c\u7d22\u8303\u56f4";
    public static String ROUTE_NAV_EVENT_LABEL = "\u8def\u7ebf\u8be6\u60c5-\u5bfc\u822a";
    public static String SEARCH_HISTORY_POI_LABEL = "\u641c\u7d22-\u5386\u53f2\u8bb0\u5f55";
    public static String WALLET_BALANCE_CLICK_NAME = "\u94b1\u5305\u5145\u503c-\u4f59\u989d";
    public static String WALLET_BOUNDS_LABEL = "\u6211\u7684\u94b1\u5305-\u79ef\u5206";
    public static String WALLET_COUPON_CODE_LABEL = "\u6211\u7684\u94b1\u5305-\u5151\u6362\u7801";
    public static String WALLET_COUPON_LABEL = "\u6211\u7684\u94b1\u5305-\u505c\u8f66\u5238";
    public static String WALLET_DETAIL_CLICK_NAME = "\u94b1\u5305\u5145\u503c-\u660e\u7ec6";
    public static String WALLET_DETAIL_LABEL = "\u6211\u7684\u94b1\u5305-\u6536\u652f\u660e\u7ec6";
    public static String WALLET_MONTH_CARD_LABEL = "\u6211\u7684\u94b1\u5305-\u6708\u5361";
    public static String WALLET_PAY_CLICK_NAME = "\u94b1\u5305\u5145\u503c-\u5145\u503c";
    public static String WALLET_PAY_SETTING_CLICK_NAME = "\u94b1\u5305\u5145\u503c-\u652f\u4ed8\u8bbe\u7f6e";
    public static String WALLET_RECHARGE_LABEL = "\u6211\u7684\u94b1\u5305-\u5145\u503c";
    public static String WALLET_WITHHOLDING_LABEL = "\u6211\u7684\u94b1\u5305-\u81ea\u52a8\u7f34\u8d39";
    /**
     * The last run holds camel-case labels with no ASCII ids beside them. Many repeat an earlier
     * value exactly, while others share a name stem with an earlier field but hold a different
     * sequence. Equality must therefore be checked by value and not assumed from names.
     */
    public static String accountCancelAccount = "\u8d26\u6237\u7ba1\u7406-\u6ce8\u9500\u8d26\u6237";
    public static String accountChangePassword = "\u8d26\u6237\u7ba1\u7406-\u4fee\u6539\u5bc6\u7801";
    public static String accountExitLogin = "\u8d26\u6237\u7ba1\u7406-\u9000\u51fa\u767b\u5f55";
    public static String accountMyLevel = "\u8d26\u6237\u7ba1\u7406-\u6211\u7684\u7b49\u7ea7";
    public static String accountPhoneNumber = "\u8d26\u6237\u7ba1\u7406-\u624b\u673a\u53f7";
    /**
     * Not equal to alreadyLeaveCancelCn, whose part before the hyphen is two characters longer: 6
     * characters here against 8.
     */
    public static String alreadyLeaveCancel = "\u5df2\u79bb\u573a-\u53d6\u6d88";
    public static String alreadyLeaveMyExit = "\u5df2\u79bb\u573a-\u6211\u5df2\u51fa\u573a";
    /**
     * Differs from calculateParkingFeeCalculateCn in both halves, at 8 characters against 11,
     * although both names refer to calculating.
     */
    public static String calculateParkingFeeCalculate = "\u505c\u8f66\u8d39\u8ba1\u7b97-\u8ba1\u7b97";
    public static String calculateParkingFeeChargingStandard = "\u505c\u8f66\u8d39\u8ba1\u7b97-\u6536\u8d39\u6807\u51c6";
    public static String calculateParkingFeeClear = "\u505c\u8f66\u8d39\u8ba1\u7b97-\u6e05\u9664";
    public static String calculateParkingFeeHowLong = "\u505c\u8f66\u8d39\u8ba1\u7b97-\u505c\u8f66\u65f6\u957f";
    public static String calculateParkingFeeReportError = "\u505c\u8f66\u8d39\u8ba1\u7b97-\u62a5\u9519";
    public static String dailyCheckin = "\u6bcf\u65e5\u7b7e\u5230";
    public static String detailPageChargeInfo = "\u505c\u8f66\u573a\u8be6\u60c5-\u6536\u8d39\u4fe1\u606f";
    public static String discountExchangeExchange = "\u4f18\u60e0\u5151\u6362-\u5151\u6362";
    public static String discountExchangeHistoryActivity = "\u4f18\u60e0\u5151\u6362-\u5f80\u671f\u6d3b\u52a8";
    public static String discountExchangeRule = "\u4f18\u60e0\u5151\u6362-\u89c4\u5219";
    public static String findCarClearMarks = "\u627e\u8f66-\u6e05\u9664\u6807\u8bb0";
    public static String findCarInsideFindByCarSpot = "\u573a\u5185\u627e\u8f66-\u8f66\u4f4d\u627e\u8f66";
    public static String findCarInsideScanFindCar = "\u573a\u5185\u627e\u8f66-\u626b\u7801\u627e\u8f66";
    public static String findCarRecordSpotTap = "\u627e\u8f66-\u8bb0\u5f55\u8f66\u4f4d";
    public static String messageCenterClearAll = "\u6d88\u606f\u4e2d\u5fc3-\u6e05\u7a7a";
    /**
     * Equal to messageCenterShowDetailCn, and the feedback, favourites and parking-coupon labels
     * around it also equal their earlier counterparts.
     */
    public static String messageCenterView = "\u6d88\u606f\u4e2d\u5fc3-\u67e5\u770b";
    public static String mineFeedbackOpinion = "\u6211\u7684-\u610f\u89c1\u53cd\u9988";
    public static String mineMore = "\u6211\u7684-\u66f4\u591a";
    public static String mineMyAccount = "\u6211\u7684-\u6211\u7684\u8d26\u6237";
    public static String mineMyFavorites = "\u6211\u7684-\u6211\u7684\u6536\u85cf";
    public static String mineMyPoints = "\u6211\u7684-\u6211\u7684\u79ef\u5206";
    public static String mineParkingCoupons = "\u6211\u7684-\u505c\u8f66\u5238";
    public static String mineVehicleAddCar = "\u6211\u7684\u8f66\u8f86-\u6dfb\u52a0\u8f66\u8f86";
    /**
     * Nine characters, like myCarsAutoPayCn, but the last two escaped characters differ, so the
     * two compare unequal. By contrast, mineVehicleAddCar and mineVehicleEdit do equal
     * myCarsAddCarCn and myCarsEditCn.
     */
    public static String mineVehicleAutoPay = "\u6211\u7684\u8f66\u8f86-\u81ea\u52a8\u7f34\u8d39";
    public static String mineVehicleEdit = "\u6211\u7684\u8f66\u8f86-\u7f16\u8f91";
    /**
     * Equal to modifyPasswordConfirmCn, and moreFaq below equals moreQuestionsCn.
     */
    public static String modifyPasswordConfirm = "\u4fee\u6539\u5bc6\u7801-\u786e\u5b9a";
    public static String moreFaq = "\u66f4\u591a-\u5e38\u89c1\u95ee\u9898";
    public static String moreParkFavorites = "\u66f4\u591a-\u6536\u85cf\u7684\u505c\u8f66\u573a";
    public static String myParkingCouponsExchange = "\u6211\u7684\u505c\u8f66\u5238-\u79ef\u5206\u5151\u6362";
    public static String myParkingCouponsHistory = "\u6211\u7684\u505c\u8f66\u5238-\u5386\u53f2\u505c\u8f66\u5238";
    /**
     * This label and the correction and favourite labels after it each equal the matching
     * parkDetail field ending in Cn.
     */
    public static String parkDetailCancelFavorite = "\u505c\u8f66\u573a\u8be6\u60c5-\u53d6\u6d88\u6536\u85cf";
    public static String parkDetailCorrection = "\u505c\u8f66\u573a\u8be6\u60c5-\u7ea0\u9519";
    public static String parkDetailFavorite = "\u505c\u8f66\u573a\u8be6\u60c5-\u6536\u85cf";
    public static String parkFavoritesSelectParking = "\u6536\u85cf\u7684\u505c\u8f66\u573a-\u9009\u62e9\u505c\u8f66\u573a";
    public static String parkListPricePriorityCn = "\u505c\u8f66\u573a\u5217\u8868-\u4ef7\u683c\u4f18\u5148";
    /**
     * Same sequence as parkingRecordsDetailCn.
     */
    public static String parkingRecordDetail = "\u505c\u8f66\u8bb0\u5f55-\u8be6\u60c5";
    /**
     * Shorter than paySettingUnbindAlipayAutoPay, at 11 characters against 14. A name ending in Cn
     * therefore does not guarantee that the value matches the escaped field of the same stem.
     */
    public static String paySettingUnbindAlipayAutoPayCn = "\u652f\u4ed8\u8bbe\u7f6e-\u89e3\u7ed1\u81ea\u52a8\u7f34\u8d39";
    public static String plateNumberPaymentInputBox = "\u8f66\u724c\u7f34\u8d39-\u8f93\u5165\u6846";
    public static String plateNumberPaymentPayFee = "\u8f66\u724c\u7f34\u8d39-\u7f34\u8d39";
    public static String qrCodeFindCarRecordTap = "\u4e8c\u7ef4\u7801\u627e\u8f66-\u8bb0\u5f55\u8f66\u4f4d";
    /**
     * Equal to recordSpotInputQrCodeNumber, and the next field equals recordSpotQrCodeOpenLight.
     */
    public static String recordCarSpotInputQrNumber = "\u8bb0\u5f55\u8f66\u4f4d-\u8f93\u5165\u4e8c\u7ef4\u7801\u7f16\u53f7";
    public static String recordCarSpotQrFindCarLight = "\u8bb0\u5f55\u8f66\u4f4d(\u4e8c\u7ef4\u7801\u627e\u8f66)-\u5f00\u706f";
    /**
     * Neither invoice label here equals requestInvoiceRecordsCn or requestInvoiceInstructionsCn;
     * each pair differs in its part before the hyphen.
     */
    public static String requestInvoiceRecords = "\u7533\u8bf7\u53d1\u7968-\u5f00\u7968\u8bb0\u5f55";
    public static String requestInvoiceViewIntro = "\u7533\u8bf7\u53d1\u7968-\u5f00\u7968\u8bf4\u660e";
    public static String routeMapLegend = "\u8def\u7ebf\u56fe-\u56fe\u4f8b";
    public static String scanToPayPlatePayment = "\u626b\u7801\u7f34\u8d39-\u8f66\u724c\u7f34\u8d39";
    /**
     * Differs from shareSpotCountSubmit: 10 characters here against 14. The values share only
     * their leading four escaped characters.
     */
    public static String shareParkingCountInput = "\u5206\u4eab\u8f66\u4f4d-\u8f93\u5165\u8f66\u4f4d\u6570";
}
