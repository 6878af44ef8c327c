/*
 * Decides when each of six ad placements may show an ad, with placements indexed by the
 * DEF_AD_ENABLE_* constants. initData must run first to create the GAdData entries; actAd then
 * advances a placement's counter and may raise its display flag on a random roll, isDispAd reports
 * that flag unless the placement is disabled, and offDispAd clears it. Disable flags are set by
 * adEneble and adDisable or by the mode byte etcData[1] applied in setAdDispSet. getSetDataBuffer
 * saves or restores the flags and etcData in a fixed byte layout.
 */
package syronor.hitpoint.folklorefree;

public class GAdControl {
    public static final int DEF_AD_ENABLE_BATTLE = 5;
    public static final int DEF_AD_ENABLE_LOGIN = 4;
    public static final int DEF_AD_ENABLE_MAX = 6;
    public static final int DEF_AD_ENABLE_MENU = 2;
    public static final int DEF_AD_ENABLE_RESULT = 0;
    public static final int DEF_AD_ENABLE_SAVE = 1;
    public static final int DEF_AD_ENABLE_SOZAI = 3;
    public static final int DEF_AD_ETCDATA_AD_SETTING = 1;
    public static final int DEF_AD_ETCDATA_LOGIN_HATU = 0;
    public static final int SAVE_SIZE = 1000;
    /**
     * Indexed by the DEF_AD_ENABLE_* constants; the entries stay null until initData runs.
     */
    public GAdData[] data = new GAdData[6];
    /**
     * Extra settings saved with the flags; index DEF_AD_ETCDATA_AD_SETTING (1) holds the mode that
     * setAdDispSet applies.
     */
    public byte[] etcData = new byte[100];

    public class GAdData {
        public boolean disableFlag = false;
        public boolean dispFlag = false;
        public int dispNext = 0;
        /**
         * dispMin is the number of counted calls needed before a roll can succeed, and dispPer is
         * the threshold the roll from gMain.randomInt(100) must stay under.
         */
        public int dispMin = 3;
        public int dispPer = 80;

        public GAdData() {
        }

        /**
         * Also resets the counter and the display flag, so the placement starts fresh.
         */
        public void setSetting(int _dispMin, int _dispPer) {
            this.dispFlag = false;
            this.dispNext = 0;
            this.dispMin = _dispMin;
            this.dispPer = _dispPer;
        }

        public boolean checkCountType(GameEngine gMain) {
            // Each call counts one opportunity and drops any earlier show decision. With dispMin 2
            // and dispPer 80, the second call shows an ad when the roll is under 80; a failed roll
            // leaves the counter growing, so every later call rolls again.
            this.dispNext++;
            this.dispFlag = false;
            if (this.dispMin <= this.dispNext && gMain.randomInt(100) < this.dispPer) {
                this.dispNext = 0;
                this.dispFlag = true;
                return false;
            }
            return false;
        }

        // Returns -1 when the party is healthy, otherwise a code for the kind of danger found
        public int checkPartyHPType(GameEngine gMain) {
            int retNum = -1;
            this.dispFlag = false;
            int totalhp = 0;
            // Starting the max total at 1 keeps the division below from dividing by zero when no
            // member is present. Members come from slotMembers 17 to 19, and negative entries are
            // skipped.
            int totalmhp = 1;
            int charno = 0;
            while (charno < 3) {
                if (gMain.slotMembers[charno + 17] >= 0) {
                    short[] stats = gMain.memberStats[gMain.slotMembers[charno + 17]];
                    totalhp += stats[3];
                    totalmhp += stats[43];
                }
                charno++;
            }
            // Example: stats[3] totals 50 and stats[43] totals 199, so 5000 / 200 = 25, which is
            // under 30 and gives code 1.
            if ((totalhp * 100) / totalmhp < 30) {
                retNum = 1;
            }
            charno = 0;
            // A single member under 20 percent of its own stats[43] overrides the result with 2,
            // even when the party total is fine.
            while (charno < 3) {
                if (gMain.slotMembers[charno + 17] >= 0) {
                    short[] stats = gMain.memberStats[gMain.slotMembers[17 + charno]];
                    totalhp = 0 + stats[3];
                    totalmhp = 1 + stats[43];
                    if ((totalhp * 100) / totalmhp < 20) {
                        retNum = 2;
                    }
                }
                charno++;
            }
            // Any of states 1, 4, 5, 7 or 9 on a battle member gives code 3, which wins over the
            // HP codes because it is assigned last; no other value of i is acted on.
            for (charno = 0; charno < 3; charno++) {
                for (int i = 0; i < 96; i++) {
                    if ((i == 1 || i == 4 || i == 5 || i == 7 || i == 9) && gMain.hasState(0, gMain.battleMembers[charno], 0, i)) {
                        retNum = 3;
                    }
                }
            }
            return retNum;
        }

        public boolean isDispAd() {
            return this.dispFlag;
        }
    }

    public void initData() {
        // Must be called before any other method, since every method dereferences data entries;
        // new entries start with all flags off.
        for (int i = 0; i < 6; i++) {
            this.data[i] = new GAdData();
        }
        this.data[0].setSetting(2, 80);
        // A minimum of 0 with a threshold of 100 makes the save, login and battle placements
        // eligible on every counted call, needing only a roll under 100.
        this.data[1].setSetting(0, 100);
        this.data[2].setSetting(2, 20);
        this.data[3].setSetting(3, 80);
        this.data[4].setSetting(0, 100);
        this.data[5].setSetting(0, 100);
    }

    public void free() {
    }

    public void adEneble(int _kind) {
        this.data[_kind].disableFlag = false;
    }

    public void adDisable(int _kind) {
        this.data[_kind].disableFlag = true;
    }

    public boolean actAd(GameEngine gMain, int _kind) {
        // The battle placement (kind 5) only counts when checkPartyHPType reports danger. When the
        // party is healthy its counter is left unchanged and false is returned, but its display
        // flag has already been cleared by that check.
        if (_kind != 5 || this.data[_kind].checkPartyHPType(gMain) >= 0) {
            return this.data[_kind].checkCountType(gMain);
        }
        return false;
    }

    public boolean isDispAd(int _kind) {
        // A disabled placement reports no ad even if its flag is raised, and the flag is kept for
        // when the placement is enabled again.
        if (this.data[_kind].disableFlag) {
            return false;
        }
        return this.data[_kind].isDispAd();
    }

    public void offDispAd(int _kind) {
        this.data[_kind].dispFlag = false;
    }

    public void setAdDispSet() {
        // Overwrites every disable flag, so earlier adDisable or adEneble calls are lost. Mode 1
        // keeps only login and battle enabled, 2 disables all six, and any other value enables
        // all.
        switch (this.etcData[1]) {
            case 1:
                this.data[0].disableFlag = true;
                this.data[1].disableFlag = true;
                this.data[2].disableFlag = true;
                this.data[3].disableFlag = true;
                this.data[4].disableFlag = false;
                this.data[5].disableFlag = false;
                return;
            case 2:
                this.data[0].disableFlag = true;
                this.data[1].disableFlag = true;
                this.data[2].disableFlag = true;
                this.data[3].disableFlag = true;
                this.data[4].disableFlag = true;
                this.data[5].disableFlag = true;
                return;
            default:
                this.data[0].disableFlag = false;
                this.data[1].disableFlag = false;
                this.data[2].disableFlag = false;
                this.data[3].disableFlag = false;
                this.data[4].disableFlag = false;
                this.data[5].disableFlag = false;
                return;
        }
    }

    // Layout: disable flags, zero padding up to 600 bytes, then the etc data
    public byte[] getSetDataBuffer(boolean save_fl, byte[] buffer, int pos) {
        // With save_fl true the state is written into buffer, otherwise it is read back; both
        // directions span 700 bytes from pos, so buffer needs at least pos + 700 elements. A flag
        // byte of 1 means disabled.
        int size = 0;
        for (int cou = 0; cou < 6; cou++) {
            if (save_fl) {
                buffer[pos + size] = (byte) (this.data[cou].disableFlag ? 1 : 0);
            } else {
                this.data[cou].disableFlag = buffer[pos + size] == 1;
            }
            size++;
        }
        // cou starts at 6 here, so this loop only moves size up to 600; on load the padding bytes
        // are passed over untouched.
        for (int cou = size; cou < 600; cou++) {
            if (save_fl) {
                buffer[pos + size] = 0;
            }
            size++;
        }
        for (int cou = 0; cou < 100; cou++) {
            if (save_fl) {
                buffer[pos + size] = this.etcData[cou];
            } else {
                this.etcData[cou] = buffer[pos + size];
            }
            size++;
        }
        // Runs after a load as well, so the disable flags just read are replaced by whatever mode
        // the loaded etcData[1] selects.
        setAdDispSet();
        return buffer;
    }
}
