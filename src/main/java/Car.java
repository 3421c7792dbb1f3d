/**
 * Moves one car in integer units scaled by 1024, where a rate held for one step changes a value by
 * rate*dt>>10. update sets speed from the acceleration table, the throttle and the race state,
 * then advances distance. For the player, update also turns line crossings into the race start,
 * lap times and the finish. updateSector then maps distance to one of nine sectors, and steer uses
 * that sector's parity to move the car sideways, bounce it off walls and run spins; Game.tick
 * calls the three in that order each frame. The spin, yaw, roll, slide and race-time fields are
 * static, so all cars share them.
 */
final class Car {
    private static final int[] accelTable = {0, -22528, -12288, 12288, 46080, -23552, -13312, 9216, 68608, -24576, -16384, 6144, 91136, -25600, -19456, 3072, 113664, -26624, -20480, 1024};

    /**
     * speed and distance share the 1024 scale: each update adds speed*dt>>10 to both distance and
     * travelled, distance wraps at 4096000 (4000 << 10) and travelled never wraps.
     */
    int speed;
    int boost;
    int distance;
    /**
     * steer keeps lateral within -8192..8192 and pushes height back inside wall limits of about
     * -24576 to -1024 on straights and -24576 to -2560 in curves.
     */
    int lateral;
    int height;
    /**
     * sector runs 1 to 9 and is recomputed by updateSector; steer reads only whether it is odd.
     */
    int sector;
    int place;
    int lap;
    int travelled;
    /**
     * Game.tick calls steer only on Game.player, and only the player branch of update writes
     * raceTime, so these shared values follow the player.
     */
    static int yawRate;
    static int slideAngle;
    static int rollAngle;
    static int spinTime;
    static int raceTime;
    static boolean spun;

    /**
     * Speed changes first, then distance moves by the new speed, then a line crossing is handled,
     * so a crossing in this step already uses this step's speed.
     */
    final void update(int throttle, int dt) {
        int tablePos = 0;

        // rows of four: speed threshold followed by per-throttle acceleration
        // This picks the last row whose threshold is at or below speed. For example, speed 50000
        // selects row 4, which has threshold 46080.
        for (int i = 4; speed >= accelTable[i]; i += 4) {
            tablePos = i;
            // Stopping at the last row keeps i from reaching 20, which is past the end of the
            // table.
            if (i == accelTable.length - 4) {
                break;
            }
        }

        int speedDelta;
        if (Game.raceState == 1) {
            // Far enough out (height below -20480) a car of speed 15360 or more loses a further
            // 15360*dt>>10 and vibrates, before the throttle term is added.
            if (speed >= 15360 && height < -20480) {
                speedDelta = -15360 * dt;
                speed += speedDelta >> 10;
                VibrationControl.vibrate(256);
            }

            // The throttle (1 to 3) selects the column. Boost is 0 for the player; rivals get
            // their accelOffsets value, which slows them.
            speedDelta = (accelTable[tablePos + throttle] + boost) * dt;
            speed += speedDelta >> 10;
            // Speed is floored at 0, so braking at low speed stops the car rather than reversing
            // it.
            if (speed < 0) {
                speed = 0;
            }
        } else if (Game.raceState == 2) {
            // After the finish only the player slows, using column 1 of its row, until speed is
            // under 30720; rivals keep the speed they have.
            if (this == Game.player && speed >= 30720) {
                speedDelta = accelTable[tablePos + 1] * dt;
                speed += speedDelta >> 10;
            }
        }

        speedDelta = speed * dt;
        int speedContrib = speedDelta >> 10;
        travelled += speedContrib;
        // Distance restarts at exactly 0, dropping any overshoot past the line.
        if ((distance += speedContrib) >= 4096000) {
            distance = 0;
            ++lap;
            if (this == Game.player) {
                // The player's first crossing starts the race and returns before the ready-banner
                // check. lap is already 1 here, so with lapsTotal 10 the finish comes on the ninth
                // crossing after this one.
                if (Game.raceState == 0) {
                    Game.raceState = 1;
                    LapBanner.show(1, 1250);
                    AudioPlayer.playSound();
                    raceTime = 0;
                    Game.startTime = System.currentTimeMillis();
                    return;
                }

                int lapTime;
                if (Game.raceState == 1) {
                    // Game.tick moves startTime forward by each pause's length, so time spent
                    // paused is not counted in the lap.
                    lapTime = (int) (System.currentTimeMillis() - Game.startTime);
                    raceTime += lapTime;
                    if (lapTime < MenuScreen.bestLapMs) {
                        MenuScreen.bestLapMs = lapTime;
                        MenuScreen.bestLapTag = GameUtils.randomInt(10);
                    }
                }

                // With lapsTotal 10 this banner shows when lap becomes 9, one crossing before the
                // finish.
                if (Game.raceState == 1 && lap == Game.lapsTotal - 1) {
                    LapBanner.show(2, 1500);
                }

                if (Game.raceState == 1 && lap == Game.lapsTotal) {
                    Game.raceState = 2;
                    LapBanner.show(3, 3000);
                    if (raceTime < MenuScreen.bestTimeMs) {
                        MenuScreen.bestTimeMs = raceTime;
                        MenuScreen.bestTimeTag = GameUtils.randomInt(10);
                    }
                }

                // startTime restarts at every player crossing, including the one that finishes the
                // race.
                Game.startTime = System.currentTimeMillis();
            }
        }

        // readyShown makes this pre-start banner show only once.
        if (Game.raceState == 0 && distance >> 10 >= 3850 && !Game.readyShown) {
            LapBanner.show(0, 2500);
            Game.readyShown = true;
        }
    }

    /**
     * Each case falls through to the later ones, so the search starts at the current sector and
     * only moves forward. If every range from there to 9 misses, sector is set to 1 and the loop
     * retries from the start. Example: sector 9 with distance 100000 after a wrap fails the 9
     * range, becomes 1 and returns on the next pass. The ranges together cover 0 up to 4096000,
     * the full lap.
     */
    final void updateSector() {
        int d = distance;
        // search onward from the current sector; odd sectors are the straights
        while (true) {
            switch (sector) {
                case 1:
                    if (d >= 0 && d < 512000) {
                        return;
                    }
                case 2:
                    if (d >= 512000 && d < 819200) {
                        sector = 2;
                        return;
                    }
                case 3:
                    if (d >= 819200 && d < 1228800) {
                        sector = 3;
                        return;
                    }
                case 4:
                    if (d >= 1228800 && d < 1536000) {
                        sector = 4;
                        return;
                    }
                case 5:
                    if (d >= 1536000 && d < 2560000) {
                        sector = 5;
                        return;
                    }
                case 6:
                    if (d >= 2560000 && d < 2867200) {
                        sector = 6;
                        return;
                    }
                case 7:
                    if (d >= 2867200 && d < 3276800) {
                        sector = 7;
                        return;
                    }
                case 8:
                    if (d >= 3276800 && d < 3584000) {
                        sector = 8;
                        return;
                    }
                    break;
                case 9:
                    break;
                default:
                    continue;
            }

            if (d >= 3584000 && d < 4096000) {
                sector = 9;
                return;
            }

            sector = 1;
        }
    }

    /**
     * lateral and rollAngle each move toward the pressed direction by turnRate*dt>>10, up to
     * ±8192. With no input they return toward 0 one unit faster and stop at 0 without
     * overshooting. lateral then drives height, and leaving the allowed band bounces the car off a
     * wall.
     */
    final void steer(int direction, int dt) {
        int delta;
        int turnRate;
        int scaled;
        if (spun) {
            // While spun, spinTime grows by 150 per unit of dt, so the spin ends after about 1229
            // units of dt (184320 / 150).
            spinTime += 153600 * dt >> 10;
            if (spinTime >= 184320) {
                speed = 0;
                spun = false;
                LapBanner.show(1, 1250);
            }
        }

        // From speed 102400 upward, turning is slower.
        if (speed >= 102400) {
            turnRate = 6144;
        } else {
            turnRate = 7168;
        }

        if (direction < 0) {

            delta = turnRate * dt;

            lateral -= delta >> 10;
            if (lateral < -8192) {
                lateral = -8192;
            }
        } else if (direction > 0) {


            delta = turnRate * dt;
            lateral += delta >> 10;
            if (lateral > 8192) {
                lateral = 8192;
            }
        } else if (lateral < 0) {
            delta = (turnRate + 1) * dt;


            lateral += delta >> 10;
            if (lateral > 0) {
                lateral = 0;
            }
        } else if (lateral > 0) {
            delta = (turnRate + 1) * dt;

            lateral -= delta >> 10;
            if (lateral < 0) {
                lateral = 0;
            }
        }


        if (direction < 0) {
            delta = turnRate * dt;

            rollAngle -= delta >> 10;
            if (rollAngle < -8192) {
                rollAngle = -8192;
            }
        } else if (direction > 0) {
            delta = turnRate * dt;

            rollAngle += delta >> 10;
            if (rollAngle > 8192) {
                rollAngle = 8192;
            }
        } else if (rollAngle < 0) {
            delta = (turnRate + 1) * dt;

            rollAngle += delta >> 10;
            if (rollAngle > 0) {
                rollAngle = 0;
            }
        } else if (rollAngle > 0) {
            delta = (turnRate + 1) * dt;

            rollAngle -= delta >> 10;
            if (rollAngle < 0) {
                rollAngle = 0;
            }
        }

        // A stopped car doesn't move sideways, can't hit walls, and its yawRate doesn't decay.
        if (speed == 0) {
            return;
        }

        if ((sector & 1) != 0) {
            slideAngle = 0;
            delta = lateral * dt;

            height += delta >> 10;
            if (height < -24576) {
                height = -24575;
                if (!spun) {
                    yawRate = 10240;
                }

                // The bounce negates lateral and calls hitWall before 30720 is taken off speed, so
                // hitWall sees the speed from before the hit. The result is floored at 5120, so
                // the car keeps moving.
                lateral = -lateral;
                hitWall();
                speed -= 30720;
                if (speed <= 0) {
                    speed = 5120;
                }

                VibrationControl.vibrate(128);
            } else if (height > -1024) {
                height = -1025;
                if (!spun) {
                    yawRate = -10240;
                }

                lateral = -lateral;
                hitWall();
                speed -= 30720;
                if (speed <= 0) {
                    speed = 5120;
                }

                VibrationControl.vibrate(128);
            } else if (yawRate < 0) {
                // Between hits yawRate decays toward 0 by 40*dt per step.
                delta = 40960 * dt;

                yawRate += delta >> 10;
                if (yawRate > 0) {
                    yawRate = 0;
                }
            } else if (yawRate > 0) {
                delta = 40960 * dt;

                yawRate -= delta >> 10;
                if (yawRate < 0) {
                    yawRate = 0;
                }
            }
        } else {
            // in curves the car drifts outwards faster with speed
            if (speed >= 113664) {
                delta = 18432 * dt;

                // Example: at speed 100000 slideAngle grows by 12*dt each step and keeps growing
                // for as long as the car stays in the curve at that speed.
                slideAngle += delta >> 10;
            } else if (speed >= 91136) {
                delta = 12288 * dt;

                slideAngle += delta >> 10;
            } else if (speed >= 68608) {
                delta = 6144 * dt;

                slideAngle += delta >> 10;
            } else {
                slideAngle = 0;
            }

            // slideAngle is added to lateral for this step's move, so the drift pushes height up
            // toward the -2560 limit even with no steering.
            delta = lateral + slideAngle;
            if (delta > 8192) {
                lateral = 8192;
            }

            scaled = delta * dt;
            delta = scaled >> 10;
            height += delta;
            // Curve wall hits don't call hitWall, so they never start a spin, and they set yawRate
            // even while spun.
            if (height < -24576) {
                height = -24576;
                yawRate = 10240;
                lateral = -lateral;
                speed -= 30720;
                if (speed <= 0) {
                    speed = 5120;
                }

                VibrationControl.vibrate(128);
            } else if (height > -2560) {
                height = -2560;
                yawRate = -10240;
                lateral = -lateral;
                speed -= 30720;
                if (speed <= 0) {
                    speed = 5120;
                }

                VibrationControl.vibrate(128);
            } else if (yawRate < 0) {
                scaled = 40960 * dt;

                yawRate += scaled >> 10;
                if (yawRate > 0) {
                    yawRate = 0;
                }
            } else if (yawRate > 0) {
                scaled = 40960 * dt;

                yawRate -= scaled >> 10;
                if (yawRate < 0) {
                    yawRate = 0;
                }
            }
        }

    }

    /**
     * Example: speed 102400 gives 100 after the shift, and 3600*100/1609 = 223.
     */
    final int getSpeedMph() {
        return 3600 * (speed >> 10) / 1609;
    }

    final void hitWall() {
        // Slow hits and hits during a spin start nothing. The spin timer restarts from 0.
        if (speed >= 30720 && !spun) {
            spun = true;
            spinTime = 0;
            Game.player.height = -10000;
            LapBanner.show(4, 250);
        }
    }
}
