package com.obtaren;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;


import dev.kosmx.playerAnim.core.util.Vec3f;

import java.util.function.IntFunction;


import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** The jobs, run through the example host: the mod as the loader builds it, the stack, the events. */
class LocomotionTest {
    private static final int POS = 0, ROT = 1, BEND = 2;

    @BeforeAll
    static void loadTacz() {
        // TACZ is present for every test, as its gun lookup is resolved once
        new TraceExample().step("tacz=1");
    }

    /** A new player's first tick, then n ticks, the i-th given by line. */
    private static TraceExample run(String first, int n, IntFunction<String> line) {
        TraceExample host = new TraceExample();
        host.step(first);
        return ticks(host, n, line);
    }

    private static TraceExample ticks(TraceExample host, int n, IntFunction<String> line) {
        for (int i = 1; i <= n; i++) host.step(line.apply(i));
        return host;
    }

    private static Vec3f bone(TraceExample host, String name, int kind) {
        return host.bones.get(name)[kind];
    }

    @Test
    void crouchEasesInOverSixTicksUnlessRiding() {
        TraceExample host = run("ground=1 crouch=1", 4, i -> "crouch=1");
        assertTrue(bone(host, "torso", ROT).getX() < CrouchParams.LEAN_RAD - 0.02f, "still easing in on tick 5");
        ticks(host, 1, i -> "crouch=1");
        assertEquals(-CrouchParams.THIGH_RAD, bone(host, "leftLeg", ROT).getX(), 1e-4);
        assertEquals(CrouchParams.THIGH_RAD + CrouchParams.SHIN_RAD, bone(host, "rightLeg", BEND).getY(), 1e-4);
        assertEquals(CrouchParams.LEAN_RAD, bone(host, "torso", ROT).getX(), 1e-4);

        TraceExample riding = run("ground=1 crouch=1 ride=1", 6, i -> "crouch=1");
        assertTrue(bone(riding, "torso", ROT).getX() < 0.1f);
        assertTrue(bone(riding, "leftLeg", BEND).getY() < 0.1f);
    }
}
