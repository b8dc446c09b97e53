/*
 * Holds a fixed set of named int arrays and no behaviour. Every array lists its values in strictly
 * ascending order, so none holds a duplicate. The smaller values (16842752 to 16844096) always
 * come before the larger ones (2130968576 and up). Many values recur across arrays, often at
 * different positions, so an entry's index is specific to its array. The private constructor and
 * final class leave the static fields as the only usable members.
 */
package com.lorvidor.lazymelon.commonlib;

public final class R$styleable {
    /**
     * Has 29 entries, all from the larger range. The run 2130968724 to 2130968729, plus
     * 2130969255, 2130969493 and 2130969554, also appear in Toolbar.
     */
    public static final int[] ActionBar = {
            2130968638,
            2130968640,
            2130968641,
            2130968724,
            2130968725,
            2130968726,
            2130968727,
            2130968728,
            2130968729,
            2130968770,
            2130968782,
            2130968783,
            2130968799,
            2130968869,
            2130968870,
            2130968874,
            2130968875,
            2130968876,
            2130968883,
            2130968903,
            2130969004,
            2130969163,
            2130969255,
            2130969267,
            2130969268,
            2130969493,
            2130969496,
            2130969554,
            2130969564
    };
    /**
     * Its single value is also the first entry of both LinearLayoutCompat_Layout and
     * CoordinatorLayout_Layout.
     */
    public static final int[] ActionBarLayout = {16842931};
    public static final int[] ActionMenuItemView = {16843071};
    /**
     * Of its six entries, 2130968638, 2130968640, 2130968869, 2130969496 and 2130969564 also occur
     * in ActionBar; 2130968699 does not.
     */
    public static final int[] ActionMode = {
            2130968638,
            2130968640,
            2130968699,
            2130968869,
            2130969496,
            2130969564
    };
    public static final int[] ActivityChooserView = {
            2130968813,
            2130968891
    };
    /**
     * One smaller-range value followed by seven larger ones, including the adjacent pairs
     * 2130968680/681, 2130968986/987 and 2130969389/390.
     */
    public static final int[] AlertDialog = {
            16842994,
            2130968680,
            2130968681,
            2130968986,
            2130968987,
            2130969151,
            2130969389,
            2130969390
    };
    /**
     * Three smaller values, then two larger. Its 2130968799 also occurs in ActionBar,
     * BottomNavigationView, FloatingActionButton, NavigationView and SnackbarLayout.
     */
    public static final int[] AppBarLayout = {
            16842964,
            16843919,
            16844096,
            2130968799,
            2130968814
    };
    public static final int[] AppBarLayoutStates = {
            2130969483,
            2130969484
    };
    public static final int[] AppBarLayout_Layout = {
            2130968979,
            2130968980
    };
    public static final int[] AppCompatImageView = {
            16843033,
            2130969414,
            2130969552,
            2130969553
    };
    public static final int[] AppCompatSeekBar = {
            16843074,
            2130969548,
            2130969549,
            2130969550
    };
    /**
     * All seven entries are in the smaller range. Its first value, 16842804, also leads
     * AppCompatTextView.
     */
    public static final int[] AppCompatTextHelper = {
            16842804,
            16843117,
            16843118,
            16843119,
            16843120,
            16843666,
            16843667
    };
    /**
     * Ends with the same two values as TextAppearance, 2130968852 and 2130969526, in the same
     * order.
     */
    public static final int[] AppCompatTextView = {
            16842804,
            2130968633,
            2130968634,
            2130968635,
            2130968636,
            2130968637,
            2130968852,
            2130969526
    };
    /**
     * The largest array here, with over a hundred entries. After two smaller values it runs
     * 2130968576 to 2130968588 without gaps, skips 2130968589 (which MenuItem holds), and
     * continues 2130968590 to 2130968606.
     */
    public static final int[] AppCompatTheme = {
            16842839,
            16842926,
            2130968576,
            2130968577,
            2130968578,
            2130968579,
            2130968580,
            2130968581,
            2130968582,
            2130968583,
            2130968584,
            2130968585,
            2130968586,
            2130968587,
            2130968588,
            2130968590,
            2130968591,
            2130968592,
            2130968593,
            2130968594,
            2130968595,
            2130968596,
            2130968597,
            2130968598,
            2130968599,
            2130968600,
            2130968601,
            2130968602,
            2130968603,
            2130968604,
            2130968605,
            2130968606,
            2130968609,
            2130968619,
            2130968620,
            2130968621,
            2130968622,
            2130968631,
            2130968663,
            2130968674,
            2130968675,
            2130968676,
            2130968677,
            2130968678,
            2130968682,
            2130968683,
            2130968689,
            2130968690,
            2130968705,
            2130968706,
            2130968707,
            2130968708,
            2130968709,
            2130968710,
            2130968711,
            2130968712,
            2130968713,
            2130968714,
            2130968731,
            2130968779,
            2130968780,
            2130968784,
            2130968786,
            2130968791,
            2130968792,
            2130968796,
            2130968797,
            2130968798,
            2130968874,
            2130968880,
            2130968984,
            2130968985,
            2130968988,
            2130968989,
            2130968990,
            2130968991,
            2130968992,
            2130968993,
            2130968994,
            2130969218,
            2130969219,
            2130969220,
            2130969254,
            2130969256,
            2130969275,
            2130969283,
            2130969284,
            2130969285,
            2130969375,
            2130969376,
            2130969378,
            2130969379,
            2130969410,
            2130969411,
            2130969500,
            2130969527,
            2130969528,
            2130969529,
            2130969530,
            2130969531,
            2130969532,
            2130969533,
            2130969534,
            2130969535,
            2130969537,
            2130969572,
            2130969573,
            2130969574,
            2130969575,
            2130969610,
            2130969612,
            2130969613,
            2130969614,
            2130969615,
            2130969616,
            2130969617,
            2130969618,
            2130969619,
            2130969620,
            2130969621
    };
    /**
     * Five larger-range entries, made of two adjacent pairs and one value between them.
     */
    public static final int[] BezierBannerView = {
            2130969380,
            2130969381,
            2130969407,
            2130969606,
            2130969607
    };
    /**
     * All five entries reappear in NavigationView.
     */
    public static final int[] BottomNavigationView = {
            2130968799,
            2130968901,
            2130968902,
            2130968905,
            2130969136
    };
    public static final int[] BottomSheetBehavior_Layout = {
            2130968650,
            2130968652,
            2130968653
    };
    public static final int[] ButtonBarLayout = {2130968624};
    /**
     * Sixteen entries, including the consecutive run 2130968815 to 2130968821.
     */
    public static final int[] CollapsingToolbarLayout = {
            2130968702,
            2130968703,
            2130968730,
            2130968815,
            2130968816,
            2130968817,
            2130968818,
            2130968819,
            2130968820,
            2130968821,
            2130969365,
            2130969366,
            2130969486,
            2130969554,
            2130969555,
            2130969571
    };
    public static final int[] CollapsingToolbarLayout_Layout = {
            2130968920,
            2130968921
    };
    public static final int[] ColorStateListItem = {
            16843173,
            16843551,
            2130968625
    };
    /**
     * One smaller value, then the adjacent pair 2130968684 and 2130968685.
     */
    public static final int[] CompoundButton = {
            16843015,
            2130968684,
            2130968685
    };
    /**
     * Shares the consecutive run 2130968922 to 2130968962 with ConstraintSet, and adds 2130968716
     * and 2130968977, which ConstraintSet lacks. The gaps at 2130968963, 2130968966 and 2130968967
     * are values that CoordinatorLayout_Layout and EasyRecyclerView hold instead.
     */
    public static final int[] ConstraintLayout_Layout = {
            16842948,
            16843039,
            16843040,
            16843071,
            16843072,
            2130968647,
            2130968648,
            2130968688,
            2130968716,
            2130968717,
            2130968922,
            2130968923,
            2130968924,
            2130968925,
            2130968926,
            2130968927,
            2130968928,
            2130968929,
            2130968930,
            2130968931,
            2130968932,
            2130968933,
            2130968934,
            2130968935,
            2130968936,
            2130968937,
            2130968938,
            2130968939,
            2130968940,
            2130968941,
            2130968942,
            2130968943,
            2130968944,
            2130968945,
            2130968946,
            2130968947,
            2130968948,
            2130968949,
            2130968950,
            2130968951,
            2130968952,
            2130968953,
            2130968954,
            2130968955,
            2130968956,
            2130968957,
            2130968958,
            2130968959,
            2130968960,
            2130968961,
            2130968962,
            2130968964,
            2130968965,
            2130968968,
            2130968969,
            2130968970,
            2130968971,
            2130968972,
            2130968973,
            2130968977
    };
    public static final int[] ConstraintLayout_placeholder = {
            2130968722,
            2130968800
    };
    /**
     * Has 80 entries, 27 of them in the smaller range. The larger part matches
     * ConstraintLayout_Layout's except that 2130968716 and 2130968977 are absent, so positions
     * differ between the two arrays.
     */
    public static final int[] ConstraintSet = {
            16842948,
            16842960,
            16842972,
            16842996,
            16842997,
            16842999,
            16843000,
            16843001,
            16843002,
            16843039,
            16843040,
            16843071,
            16843072,
            16843551,
            16843552,
            16843553,
            16843554,
            16843555,
            16843556,
            16843557,
            16843558,
            16843559,
            16843560,
            16843701,
            16843702,
            16843770,
            16843840,
            2130968647,
            2130968648,
            2130968688,
            2130968717,
            2130968922,
            2130968923,
            2130968924,
            2130968925,
            2130968926,
            2130968927,
            2130968928,
            2130968929,
            2130968930,
            2130968931,
            2130968932,
            2130968933,
            2130968934,
            2130968935,
            2130968936,
            2130968937,
            2130968938,
            2130968939,
            2130968940,
            2130968941,
            2130968942,
            2130968943,
            2130968944,
            2130968945,
            2130968946,
            2130968947,
            2130968948,
            2130968949,
            2130968950,
            2130968951,
            2130968952,
            2130968953,
            2130968954,
            2130968955,
            2130968956,
            2130968957,
            2130968958,
            2130968959,
            2130968960,
            2130968961,
            2130968962,
            2130968964,
            2130968965,
            2130968968,
            2130968969,
            2130968970,
            2130968971,
            2130968972,
            2130968973
    };
    public static final int[] CoordinatorLayout = {
            2130968906,
            2130969485
    };
    /**
     * Holds 2130968963, the value skipped inside the Constraint arrays' run, alongside 2130968917
     * to 2130968919.
     */
    public static final int[] CoordinatorLayout_Layout = {
            16842931,
            2130968917,
            2130968918,
            2130968919,
            2130968963,
            2130968975,
            2130968976
    };
    public static final int[] DefaultView = {
            2130968772,
            2130968882,
            2130969589
    };
    public static final int[] DesignTheme = {
            2130968669,
            2130968670,
            2130969536
    };
    /**
     * Eight entries, all larger-range, spread with wide gaps rather than forming runs.
     */
    public static final int[] DrawerArrowToggle = {
            2130968628,
            2130968629,
            2130968646,
            2130968704,
            2130968789,
            2130968864,
            2130969409,
            2130969540
    };
    /**
     * Contains the consecutive run 2130969288 to 2130969293, and starts with 2130968966 and
     * 2130968967, which the Constraint arrays skip.
     */
    public static final int[] EasyRecyclerView = {
            2130968966,
            2130968967,
            2130968978,
            2130969288,
            2130969289,
            2130969290,
            2130969291,
            2130969292,
            2130969293,
            2130969371,
            2130969372
    };
    /**
     * Its first two values match the last two of ViewBackgroundHelper, in the same order.
     */
    public static final int[] FloatingActionButton = {
            2130968642,
            2130968643,
            2130968659,
            2130968799,
            2130968822,
            2130968823,
            2130969261,
            2130969304,
            2130969608
    };
    public static final int[] FloatingActionButton_Behavior_Layout = {2130968649};
    /**
     * Six consecutive values, 2130968853 to 2130968858. FontFamilyFont's 2130968851, 2130968859
     * and 2130968860 sit just around this run.
     */
    public static final int[] FontFamily = {
            2130968853,
            2130968854,
            2130968855,
            2130968856,
            2130968857,
            2130968858
    };
    public static final int[] FontFamilyFont = {
            16844082,
            16844083,
            16844095,
            2130968851,
            2130968859,
            2130968860
    };
    public static final int[] ForegroundLinearLayout = {
            16843017,
            16843264,
            2130968861
    };
    /**
     * Has 29 entries. SimpleDraweeView contains every one of them plus 2130968610 and 2130968612,
     * for 31.
     */
    public static final int[] GenericDraweeHierarchy = {
            2130968611,
            2130968639,
            2130968824,
            2130968826,
            2130968827,
            2130969211,
            2130969252,
            2130969253,
            2130969260,
            2130969264,
            2130969265,
            2130969266,
            2130969299,
            2130969300,
            2130969317,
            2130969318,
            2130969319,
            2130969320,
            2130969321,
            2130969322,
            2130969323,
            2130969324,
            2130969325,
            2130969326,
            2130969333,
            2130969334,
            2130969335,
            2130969336,
            2130969609
    };
    public static final int[] IjkVideoView = {2130969135};
    /**
     * Its one value also leads ConstraintLayout_Layout, ConstraintSet and RecyclerView, and is
     * second in LinearLayoutCompat.
     */
    public static final int[] LinearConstraintLayout = {16842948};
    public static final int[] LinearLayoutCompat = {
            16842927,
            16842948,
            16843046,
            16843047,
            16843048,
            2130968783,
            2130968785,
            2130969134,
            2130969387
    };
    public static final int[] LinearLayoutCompat_Layout = {
            16842931,
            16842996,
            16842997,
            16843137
    };
    public static final int[] ListPopupWindow = {
            16843436,
            16843437
    };
    /**
     * Thirteen consecutive values, 2130969007 to 2130969019.
     */
    public static final int[] LottieAnimationView = {
            2130969007,
            2130969008,
            2130969009,
            2130969010,
            2130969011,
            2130969012,
            2130969013,
            2130969014,
            2130969015,
            2130969016,
            2130969017,
            2130969018,
            2130969019
    };
    /**
     * Five of its six values also occur in MenuItem; 16843232 does not.
     */
    public static final int[] MenuGroup = {
            16842766,
            16842960,
            16843156,
            16843230,
            16843231,
            16843232
    };
    /**
     * Has 23 entries: 13 smaller-range values, then 10 larger ones.
     */
    public static final int[] MenuItem = {
            16842754,
            16842766,
            16842960,
            16843014,
            16843156,
            16843230,
            16843231,
            16843233,
            16843234,
            16843235,
            16843236,
            16843237,
            16843375,
            2130968589,
            2130968607,
            2130968608,
            2130968626,
            2130968723,
            2130968877,
            2130968878,
            2130969209,
            2130969386,
            2130969576
    };
    public static final int[] MenuView = {
            16842926,
            16843052,
            16843053,
            16843054,
            16843055,
            16843056,
            16843057,
            2130969259,
            2130969491
    };
    /**
     * Contains all of BottomNavigationView's values, plus 2130968868, 2130968904 and three
     * smaller-range values.
     */
    public static final int[] NavigationView = {
            16842964,
            16842973,
            16843039,
            2130968799,
            2130968868,
            2130968901,
            2130968902,
            2130968904,
            2130968905,
            2130969136
    };
    /**
     * Five consecutive values, 2130969167 to 2130969171.
     */
    public static final int[] NineGridView = {
            2130969167,
            2130969168,
            2130969169,
            2130969170,
            2130969171
    };
    public static final int[] PopupWindow = {
            16843126,
            16843465,
            2130969210
    };
    public static final int[] PopupWindowBackgroundState = {2130969482};
    public static final int[] RecycleListView = {
            2130969212,
            2130969215
    };
    /**
     * Includes the consecutive run 2130968828 to 2130968832.
     */
    public static final int[] RecyclerView = {
            16842948,
            16842993,
            2130968828,
            2130968829,
            2130968830,
            2130968831,
            2130968832,
            2130968916,
            2130969301,
            2130969408,
            2130969480
    };
    /**
     * Five consecutive values, 2130969338 to 2130969342.
     */
    public static final int[] RecyclerViewPager = {
            2130969338,
            2130969339,
            2130969340,
            2130969341,
            2130969342
    };
    public static final int[] RoundLayout = {
            2130968666,
            2130968668,
            2130969337,
            2130969579,
            2130969581
    };
    public static final int[] ScrimInsetsFrameLayout = {2130968892};
    public static final int[] ScrollingViewBehavior_Layout = {2130968651};
    /**
     * Seventeen entries, four of them in the smaller range.
     */
    public static final int[] SearchView = {
            16842970,
            16843039,
            16843296,
            16843364,
            2130968698,
            2130968715,
            2130968771,
            2130968867,
            2130968879,
            2130968914,
            2130969272,
            2130969273,
            2130969373,
            2130969374,
            2130969492,
            2130969497,
            2130969611
    };
    public static final int[] ShadowContainer = {
            2130968718,
            2130968719,
            2130968720,
            2130968721,
            2130968774,
            2130968775,
            2130968801
    };
    /**
     * Because 2130968610 and 2130968612 are added, shared values shift. For example, 2130968639 is
     * at index 1 in GenericDraweeHierarchy and at index 3 here.
     */
    public static final int[] SimpleDraweeView = {
            2130968610,
            2130968611,
            2130968612,
            2130968639,
            2130968824,
            2130968826,
            2130968827,
            2130969211,
            2130969252,
            2130969253,
            2130969260,
            2130969264,
            2130969265,
            2130969266,
            2130969299,
            2130969300,
            2130969317,
            2130969318,
            2130969319,
            2130969320,
            2130969321,
            2130969322,
            2130969323,
            2130969324,
            2130969325,
            2130969326,
            2130969333,
            2130969334,
            2130969335,
            2130969336,
            2130969609
    };
    public static final int[] SnackbarLayout = {
            16843039,
            2130968799,
            2130969129
    };
    public static final int[] Spinner = {
            16842930,
            16843126,
            16843131,
            16843362,
            2130969255
    };
    /**
     * Fourteen entries, three of them in the smaller range.
     */
    public static final int[] SwitchCompat = {
            16843044,
            16843045,
            16843074,
            2130969388,
            2130969412,
            2130969498,
            2130969499,
            2130969501,
            2130969543,
            2130969544,
            2130969545,
            2130969582,
            2130969584,
            2130969585
    };
    public static final int[] TabItem = {
            16842754,
            16842994,
            16843087
    };
    /**
     * Twenty-one consecutive values, 2130969502 to 2130969522.
     */
    public static final int[] TabLayout = {
            2130969502,
            2130969503,
            2130969504,
            2130969505,
            2130969506,
            2130969507,
            2130969508,
            2130969509,
            2130969510,
            2130969511,
            2130969512,
            2130969513,
            2130969514,
            2130969515,
            2130969516,
            2130969517,
            2130969518,
            2130969519,
            2130969520,
            2130969521,
            2130969522
    };
    /**
     * Thirteen entries, eleven of them in the smaller range.
     */
    public static final int[] TextAppearance = {
            16842901,
            16842902,
            16842903,
            16842904,
            16842906,
            16842907,
            16843105,
            16843106,
            16843107,
            16843108,
            16843692,
            2130968852,
            2130969526
    };
    /**
     * Contains the consecutive runs 2130968734 to 2130968737 and 2130969221 to 2130969225.
     */
    public static final int[] TextInputLayout = {
            16842906,
            16843088,
            2130968734,
            2130968735,
            2130968736,
            2130968737,
            2130968803,
            2130968804,
            2130968871,
            2130968872,
            2130968873,
            2130969221,
            2130969222,
            2130969223,
            2130969224,
            2130969225
    };
    /**
     * Has 29 entries, the same count as ActionBar. It ends with the consecutive run 2130969556 to
     * 2130969563.
     */
    public static final int[] Toolbar = {
            16842927,
            16843072,
            2130968679,
            2130968700,
            2130968701,
            2130968724,
            2130968725,
            2130968726,
            2130968727,
            2130968728,
            2130968729,
            2130969004,
            2130969005,
            2130969130,
            2130969161,
            2130969162,
            2130969255,
            2130969493,
            2130969494,
            2130969495,
            2130969554,
            2130969556,
            2130969557,
            2130969558,
            2130969559,
            2130969560,
            2130969561,
            2130969562,
            2130969563
    };
    /**
     * Holds the smallest value in the file, 16842752.
     */
    public static final int[] View = {
            16842752,
            16842970,
            2130969213,
            2130969214,
            2130969539
    };
    public static final int[] ViewBackgroundHelper = {
            16842964,
            2130968642,
            2130968643
    };
    public static final int[] ViewStubCompat = {
            16842960,
            16842994,
            16842995
    };

    /**
     * Private so no instance can be made; only the static arrays are used.
     */
    private R$styleable() {
    }
}
