/**
 * Holds the seven computer cars and drives them each frame. placeRivals sets the starting grid
 * around the player's place, and updateRivals picks each rival's throttle from sector and speed,
 * moves it and keeps the player from driving through it. updateRanking sets the player's place
 * from how many rivals are behind. computeVisibility records which rivals are within 50 distance
 * units ahead of the player.
 */
final class RivalCars {
    private static final int[] accelOffsets = {-8192, -8192, -2048, -4096, -3072, -3072, -3072};
    static Car[] rivals;
    /**
     * Bit i is set when rival i is inside the visible window.
     */
    static int visibleMask;

    static final void createRivals() {
        rivals = new Car[7];
        int i = 6;

        do {
            rivals[i] = new Car();
        } while (--i >= 0);

    }

    static final void releaseRivals() {
        rivals = null;
    }

    static final void updateRivals(int dt) {
        computeVisibility();

        int throttle;

        for (int idx = 0; idx < 7; ++idx) {
            Car rival = rivals[idx];
            // On straights a rival accelerates fully until 235520, then holds throttle 2; in
            // curves it brakes with throttle 1 at or above that speed and accelerates below it.
            if ((rival.sector & 1) != 0) {
                if (rival.speed < 235520) {
                    throttle = 3;
                } else {
                    throttle = 2;
                }
            } else {
                if (rival.speed >= 235520) {
                    throttle = 1;
                } else {
                    throttle = 3;
                }
            }

            rival.update(throttle, dt);
            rival.updateSector();
            // the player runs into a rival: stay behind it and lose speed
            if (Game.player.height + 2048 >= rival.height && Game.player.height <= rival.height + 2048)
                if (Game.player.distance - 5120 <= rival.distance && Game.player.distance >= rival.distance - 5120) {
                    // The player is put 5120 behind the rival at speed 5120, or stopped if the
                    // rival itself is nearly stopped.
                    Game.player.distance = rival.distance - 5120;
                    if (rival.speed <= 5120) {
                        Game.player.speed = 0;
                    } else {
                        Game.player.speed = 5120;
                    }

                }
        }

    }

    static final void placeRivals() {
        int index = 0;
        int place = 1;
        int startDistance = 3686400;

        while (index < 7) {
            Car rival = rivals[index];
            if (place == Game.player.place) {
                ++place;
            }

            rival.speed = 46792;
            rival.boost = accelOffsets[index];
            rival.distance = startDistance;
            rival.lateral = 0;
            if ((place & 1) == 0) {
                rival.height = -6144;
                startDistance -= 20480;
            } else {
                rival.height = -16384;
            }

            rival.sector = 9;
            rival.place = place;
            rival.lap = 0;
            rival.travelled = place;
            ++index;
            ++place;
        }

    }

    static final void updateRanking() {
        if (Game.raceState != 1) {
            return;
        }

        int behind = 0;
        int playerLap = Game.player.lap;
        int playerDistance = Game.player.distance;

        for (int idx = 0; idx < 7; ++idx) {
            if (rivals[idx].lap < playerLap) {
                ++behind;
            } else if (rivals[idx].lap == playerLap) {
                if (rivals[idx].distance < playerDistance) {
                    ++behind;
                }
            }
        }

        // Example: 3 rivals behind gives place 4. A rival on the same lap at an equal distance
        // counts as ahead.
        Game.player.place = 7 - behind;
    }

    private static void computeVisibility() {
        visibleMask = 0;

        int playerPos;
        int limit;
        // At distance 0 the arithmetic shift gives -1, so the window runs from -1 to 49.
        if ((playerPos = Game.player.distance - 1 >> 10) >= 3950) {
            // the visible range wraps past the finish line
            limit = 50 - (4000 - playerPos);

            // Example: playerPos 3980 gives limit 30, so rivals at 3980 or more, or at 30 or less,
            // are visible.
            for (int idx = 0, bit = 1; idx < 7; ++idx) {
                int pos;
                if ((pos = rivals[idx].distance >> 10) >= playerPos || pos <= limit) {
                    visibleMask |= bit;
                }

                bit <<= 1;
            }
        } else {
            limit = playerPos + 50;

            for (int idx = 0, bit = 1; idx < 7; ++idx) {
                int pos;
                if ((pos = rivals[idx].distance >> 10) >= playerPos && pos <= limit) {
                    visibleMask |= bit;
                }

                bit <<= 1;
            }
        }

    }
}
