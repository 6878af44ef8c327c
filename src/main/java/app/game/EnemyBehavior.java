/*
 * Runs six action slots. Each slot counts turns until it reaches its interval, then rolls the
 * engine's random number against its chance to become ready. tryAction advances one slot, and slot
 * 5 is first gated by evaluate; canAct then reports readiness unless the slot's active flag blocks
 * it. Byte 1 of extraData picks the blocked slots, and syncState saves or loads a 700-byte block.
 * initSlots must run before any other method, since every slot starts null.
 */
package app.game;

import syronor.hitpoint.folklorefree.GameEngine;

public class EnemyBehavior {
    public class ActionSlot {
        public boolean active;
        public boolean ready;
        public int turns;
        public int interval;
        public int chance;

        public ActionSlot() {
            active = false;
            ready = false;
            turns = 0;
            interval = 3;
            chance = 80;
        }

        public boolean tryTrigger(GameEngine gameEngine) {
            // The count is pre-incremented. With interval 3, the first two calls return before the
            // roll and the third call rolls; with interval 0, every call rolls.
            int count = ++turns;
            // ready lasts only until the next tryTrigger or evaluate call on the same slot.
            ready = false;
            if (interval > count) {
                return false;
            }
            // A failed roll keeps turns, so each later call rolls again until one succeeds, and
            // success resets the count. The return value is false either way, so the outcome is
            // read through ready.
            if (gameEngine.randomInt(100) < chance) {
                turns = 0;
                ready = true;
            }
            return false;
        }

        // Returns -1, or 1..3 depending on the slot members' stats and states
        public int evaluate(GameEngine gameEngine) {
            ready = false;
            int currentSum = 0;
            // Starting at 1 keeps the division defined when no slot member is present.
            int maxSum = 1;
            for (int i = 0; i < 3; i++) {
                int member = gameEngine.slotMembers[i + 17];
                if (member >= 0) {
                    short[] stats = gameEngine.memberStats[member];
                    currentSum += stats[3];
                    maxSum += stats[43];
                }
            }
            // Example: currents 10 and 5 against maxima 50 and 50 give 1500 / 101 = 14, which is
            // under 30, so the result is 1.
            int result = currentSum * 100 / maxSum < 30 ? 1 : -1;
            for (int i = 0; i < 3; i++) {
                int member = gameEngine.slotMembers[i + 17];
                if (member >= 0) {
                    short[] stats = gameEngine.memberStats[member];
                    // Any single member under 20 percent of its own maximum overrides the group
                    // result, and a later state match overrides both, so 3 outranks 2.
                    if (stats[3] * 100 / (stats[43] + 1) < 20) {
                        result = 2;
                    }
                }
            }
            for (int i = 0; i < 3; i++) {
                for (int state = 0; state < 96; state++) {
                    if ((state == 1 || state == 4 || state == 5 || state == 7 || state == 9)
                            && gameEngine.hasState(0, gameEngine.battleMembers[i], 0, state)) {
                        result = 3;
                    }
                }
            }
            return result;
        }

        public boolean isReady() {
            return ready;
        }

        public void configure(int interval, int chance) {
            ready = false;
            turns = 0;
            this.interval = interval;
            this.chance = chance;
        }
    }

    public ActionSlot[] slots = new ActionSlot[6];
    public byte[] extraData = new byte[100];

    public boolean tryAction(GameEngine gameEngine, int index) {
        // When evaluate returns -1, slot 5 is skipped without advancing its count; evaluate has
        // already cleared its ready flag.
        if (index == 5 && slots[index].evaluate(gameEngine) < 0) {
            return false;
        }
        return slots[index].tryTrigger(gameEngine);
    }

    // Layout: 6 slot flags, zero padding up to 600 bytes, then 100 bytes of extra data
    public byte[] syncState(boolean save, byte[] buf, int offset) {
        // pos ends at 700, so buf needs at least offset + 700 bytes.
        int pos = 0;
        for (int i = 0; i < 6; i++) {
            if (save) {
                buf[offset + pos] = (byte) (slots[i].active ? 1 : 0);
            } else {
                slots[i].active = buf[offset + pos] == 1;
            }
            pos++;
        }
        for (int i = pos; i < 600; i++) {
            if (save) {
                buf[offset + pos] = 0;
            }
            pos++;
        }
        for (int i = 0; i < 100; i++) {
            if (save) {
                buf[offset + pos] = extraData[i];
            } else {
                extraData[i] = buf[offset + pos];
            }
            pos++;
        }
        // applyMode runs after both save and load, so every slot's active flag is finally set from
        // extraData[1], replacing the flags just read.
        applyMode();
        return buf;
    }

    public void initSlots() {
        for (int i = 0; i < 6; i++) {
            slots[i] = new ActionSlot();
        }
        // These settings replace every constructor default; slot 2, for example, can become ready
        // at most every second call, with chance 20.
        slots[0].configure(3, 100);
        slots[1].configure(0, 100);
        slots[2].configure(2, 20);
        slots[3].configure(3, 100);
        slots[4].configure(0, 100);
        slots[5].configure(0, 100);
    }

    public boolean canAct(int index) {
        ActionSlot slot = slots[index];
        if (slot.active) {
            return false;
        }
        return slot.isReady();
    }

    public void clearReady(int index) {
        slots[index].ready = false;
    }

    public void applyMode() {
        // Mode 1 blocks slots 0 to 3, mode 2 blocks all six, and any other value unblocks them
        // all.
        if (extraData[1] == 1) {
            slots[0].active = true;
            slots[1].active = true;
            slots[2].active = true;
            slots[3].active = true;
            slots[4].active = false;
            slots[5].active = false;
            return;
        }
        if (extraData[1] == 2) {
            slots[0].active = true;
            slots[1].active = true;
            slots[2].active = true;
            slots[3].active = true;
            slots[4].active = true;
            slots[5].active = true;
            return;
        }
        slots[0].active = false;
        slots[1].active = false;
        slots[2].active = false;
        slots[3].active = false;
        slots[4].active = false;
        slots[5].active = false;
    }
}
