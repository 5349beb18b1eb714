/*
 * Declares the server-side gameplay settings as one NeoForge config spec. Every field is chained
 * onto the shared BUILDER in declaration order, and SPEC is built from it last. The
 * AlvoDexNeoForge constructor registers SPEC as a SERVER config. Code reads each setting through
 * its value's get(); for example, the server-about-to-start handler checks GENERATE_IN_VILLAGES
 * before injecting village pieces.
 */
package com.alvodex;

import net.neoforged.neoforge.common.ModConfigSpec;

/**
 * Server-side gameplay settings.
 */
public final class Config {
    /**
     * Only static settings live here, so the class is never instantiated.
     */
    private Config() {
    }

    /**
     * Static fields initialise top to bottom, so each setting must be declared above SPEC for its
     * entry to exist when build() runs.
     */
    private static final ModConfigSpec.Builder BUILDER = new ModConfigSpec.Builder();

    /**
     * Default off: players build, stock and run their own supermarket. When true, a
     * pre-built, NPC-run shop generates in every village.
     */
    public static final ModConfigSpec.BooleanValue GENERATE_IN_VILLAGES = BUILDER
            .comment("Spawn a pre-built, NPC-run supermarket into every plains/desert/savanna/snowy/taiga village. Default false so the player builds and runs their own shop.")
            .define("generateInVillages", false);

    /**
     * The lower bound of 1 means an advertisement can never be free.
     */
    public static final ModConfigSpec.IntValue AD_COST = BUILDER
            .comment("Emeralds an advertisement costs, taken from the shop balance. Default 16.")
            .defineInRange("advertiseCost", 16, 1, 1024);

    /**
     * At 20 ticks per second, the floor of 1200 ticks is one minute, and the ceiling of 240000 is
     * ten days of 24000 ticks.
     */
    public static final ModConfigSpec.IntValue AD_DURATION = BUILDER
            .comment("How long, in ticks, an advertisement boosts customer traffic. Default 24000 (one Minecraft day).")
            .defineInRange("advertiseDurationTicks", 24000, 1200, 240000);

    /**
     * The ceiling is 64 * 27 = 1728 items.
     */
    public static final ModConfigSpec.IntValue SHELF_FULL_STOCK = BUILDER
            .comment("Items a shelf must hold to count as fully stocked (visual fill level). Default 64.")
            .defineInRange("shelfFullStock", 64, 1, 64 * 27);

    public static final ModConfigSpec.BooleanValue THEFT_ENABLED = BUILDER
            .comment("Allow disgruntled villagers to steal from unattended shelves at night. Default true.")
            .define("theftEnabled", true);

    /**
     * This is a per-check probability. At 0.06, about six checks in a hundred try a theft once the
     * other conditions hold.
     */
    public static final ModConfigSpec.DoubleValue THEFT_CHANCE = BUILDER
            .comment("Chance (0-1) a theft is attempted per shop each ~6s check when conditions are met. Default 0.06.")
            .defineInRange("theftChance", 0.06D, 0.0D, 1.0D);

    /**
     * Bounded 0 to 100, the same scale as reputation. A threshold of 0 leaves no shop below it.
     */
    public static final ModConfigSpec.IntValue THEFT_REP_THRESHOLD = BUILDER
            .comment("Shops with reputation below this are shunned; villagers may steal. Default 40.")
            .defineInRange("theftReputationThreshold", 40, 0, 100);

    /**
     * Together with THEFT_MAX_STEAL, this bounds how many items one theft removes. Each of the two
     * is limited to 1 to 64 on its own.
     */
    public static final ModConfigSpec.IntValue THEFT_MIN_STEAL = BUILDER
            .comment("Minimum items stolen in one theft. Default 1.")
            .defineInRange("theftMinSteal", 1, 1, 64);

    public static final ModConfigSpec.IntValue THEFT_MAX_STEAL = BUILDER
            .comment("Maximum items stolen in one theft. Default 3.")
            .defineInRange("theftMaxSteal", 3, 1, 64);

    /**
     * A value of 0 lets thefts happen without any reputation loss.
     */
    public static final ModConfigSpec.IntValue THEFT_REP_DROP = BUILDER
            .comment("Reputation lost when a theft succeeds. Default 1.")
            .defineInRange("theftReputationDrop", 1, 0, 20);

    // --- Reputation-driven customer traffic ---------------------------------

    public static final ModConfigSpec.DoubleValue TRAFFIC_BASE_FOOTFALL = BUILDER
            .comment("Fraction of nearby villagers that shop even at zero reputation (keeps new shops alive). The remaining curve is driven by reputation. Default 0.45 (0-1).")
            .defineInRange("trafficBaseFootfall", 0.45D, 0.0D, 1.0D);

    /**
     * Per its description, this fraction is extra footfall while an advertisement runs, on top of
     * the base footfall and the reputation curve.
     */
    public static final ModConfigSpec.DoubleValue TRAFFIC_AD_BOOST = BUILDER
            .comment("Extra footfall fraction while an advertisement is active. Default 0.4 (0-1).")
            .defineInRange("trafficAdBoost", 0.4D, 0.0D, 1.0D);

    /**
     * Read with REPUTATION_SALES_PER_STEP: at the defaults of 6 sales per step and a cap of 4, a
     * day of 24 sales reaches the full gain, and further sales that day add nothing.
     */
    public static final ModConfigSpec.IntValue REPUTATION_DAILY_GAIN_CAP = BUILDER
            .comment("Maximum reputation gained from one day of trade. Default 4 (1-20).")
            .defineInRange("reputationDailyGainCap", 4, 1, 20);

    public static final ModConfigSpec.IntValue REPUTATION_SALES_PER_STEP = BUILDER
            .comment("Sales required for each +1 step toward the daily reputation gain cap. Default 6 (1-100).")
            .defineInRange("reputationSalesPerStep", 6, 1, 100);

    // --- Procurement ---------------------------------------------------------

    public static final ModConfigSpec.BooleanValue PROCURE_ENABLED = BUILDER
            .comment("Allow hired purchasers to spend the shop balance restocking the stockroom automatically. Default true.")
            .define("procurementEnabled", true);

    /**
     * The ceiling is 64 * 64 = 4096 emeralds. A reserve of 0 lets purchasers spend the whole
     * balance.
     */
    public static final ModConfigSpec.IntValue PROCURE_RESERVE = BUILDER
            .comment("Emeralds the purchaser always leaves in the shop balance (working capital). Default 8.")
            .defineInRange("procurementReserve", 8, 0, 64 * 64);

    /**
     * Limited to one stack of 64 per run.
     */
    public static final ModConfigSpec.IntValue PROCURE_BATCH = BUILDER
            .comment("Items a purchaser buys in one procurement run. Default 16.")
            .defineInRange("procurementBatch", 16, 1, 64);

    /**
     * The interval runs from 20 ticks (one second) to 24000 ticks (one in-game day).
     */
    public static final ModConfigSpec.IntValue PROCURE_INTERVAL = BUILDER
            .comment("Ticks between a purchaser's procurement runs. Default 400 (~20 seconds).")
            .defineInRange("procurementIntervalTicks", 400, 20, 24000);

    // --- Banking -------------------------------------------------------------

    public static final ModConfigSpec.DoubleValue BANK_INTEREST_RATE = BUILDER
            .comment("Daily interest paid on a player's bank balance, applied once per in-game day. "
                    + "Default 0.005 (0.5%/day). Range 0 to 0.2.")
            .defineInRange("bankInterestRate", 0.005, 0.0, 0.2);

    /**
     * With the default rate of 0.005, a balance of 12800 earns exactly 64. Any larger balance is
     * held to the cap, and 0 switches interest off.
     */
    public static final ModConfigSpec.IntValue BANK_INTEREST_CAP = BUILDER
            .comment("Maximum interest one account can earn per in-game day, whatever its balance. "
                    + "Stops a huge balance from farming unlimited emeralds. Default 64. Set 0 to disable interest.")
            .defineInRange("bankInterestCap", 64, 0, 100000);

    /**
     * Here 0 means no daily limit rather than a zero limit, the opposite of BANK_INTEREST_CAP,
     * where 0 disables the feature.
     */
    public static final ModConfigSpec.IntValue BANK_ATM_WITHDRAW_LIMIT = BUILDER
            .comment("Max emeralds an account may withdraw from ATMs per in-game day (resets at dawn). "
                    + "The staffed counter is exempt - large cash-outs go there. Default 5000. Set 0 for no cap.")
            .defineInRange("bankAtmWithdrawLimit", 5000, 0, 1000000);

    /**
     * At the default 2% a day, a debt of 12800 accrues 256, which is exactly
     * BANK_LOAN_INTEREST_CAP. Larger debts grow by at most 256 a day.
     */
    public static final ModConfigSpec.DoubleValue BANK_LOAN_INTEREST_RATE = BUILDER
            .comment("Daily interest charged on outstanding loan debt, applied once per in-game day at dawn. "
                    + "Default 0.02 (2%/day). Range 0 to 1.0.")
            .defineInRange("bankLoanInterestRate", 0.02, 0.0, 1.0);

    /**
     * Setting this to 0 switches loan interest off entirely.
     */
    public static final ModConfigSpec.IntValue BANK_LOAN_INTEREST_CAP = BUILDER
            .comment("Maximum loan interest one account accrues per in-game day, whatever the debt. "
                    + "Stops a forgotten loan from snowballing forever. Default 256. Set 0 to disable loan interest.")
            .defineInRange("bankLoanInterestCap", 256, 0, 1000000);

    /**
     * This limits a single loan, while BANK_LOAN_CAP limits total debt. At the defaults, five
     * maximum loans of 2000 reach the 10000 cap.
     */
    public static final ModConfigSpec.IntValue BANK_LOAN_LIMIT = BUILDER
            .comment("Maximum emeralds you can borrow in one loan (single withdrawal). Default 2000.")
            .defineInRange("bankLoanLimit", 2000, 1, 10000000);

    /**
     * The ceiling sits well above BANK_LOAN_LIMIT's range, so the total can cover many single
     * loans.
     */
    public static final ModConfigSpec.IntValue BANK_LOAN_CAP = BUILDER
            .comment("Maximum total outstanding loan debt an account may hold. Default 10000.")
            .defineInRange("bankLoanCap", 10000, 1, 100000000);

    // --- Pricing (recipe-derived catalog) -----------------------------------

    public static final ModConfigSpec.BooleanValue RECIPE_PRICING_ENABLED = BUILDER
            .comment("Derive item prices from the recipe table so finished goods cost more than their ingredients. "
                    + "Default true. Datapack price overrides and hand-curated defaults still win for listed items.")
            .define("recipePricingEnabled", true);

    /**
     * A markup of 0 prices a crafted item at its ingredient cost alone.
     */
    public static final ModConfigSpec.IntValue RECIPE_MARKUP = BUILDER
            .comment("Emeralds of value-add added per item when deriving a price from its recipe. Default 2.")
            .defineInRange("recipeMarkup", 2, 0, 64);

    /**
     * This applies only to smelting-family recipes, on top of RECIPE_MARKUP.
     */
    public static final ModConfigSpec.IntValue RECIPE_FUEL_SURCHARGE = BUILDER
            .comment("Extra emerald cost added to smelting-family recipes to represent fuel. Default 1.")
            .defineInRange("recipeFuelSurcharge", 1, 0, 64);

    /**
     * For example, a shelf price of 10 becomes a wholesale price of 7 at the default 70%. The 10
     * to 99 range keeps wholesale strictly below shelf price.
     */
    public static final ModConfigSpec.IntValue WHOLESALE_PRICE_PERCENT = BUILDER
            .comment("Wholesale desk price as a percent of the shelf price. Default 70 (i.e. 0.7x). "
                    + "Higher = players pay more to stock the shop. Keep below 100 so the shop still turns a profit.")
            .defineInRange("wholesalePricePercent", 70, 10, 99);

    /**
     * For example, a shelf price of 10 retails at 20 at the default 200%. The floor of 100 keeps
     * retail at or above shelf price.
     */
    public static final ModConfigSpec.IntValue RETAIL_PRICE_PERCENT = BUILDER
            .comment("Player-shop retail price as a percent of the shelf price. Default 200 (i.e. 2.0x). "
                    + "Higher = customers pay more when buying from the player shop.")
            .defineInRange("retailPricePercent", 200, 100, 1000);

    /**
     * The spec is built last, after every setting above has been defined on the builder.
     */
    public static final ModConfigSpec SPEC = BUILDER.build();
}
