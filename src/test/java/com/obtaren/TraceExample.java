/*
 * Drives one player through a text trace. Each line that is not blank and not a # comment holds
 * key=value tokens, which are merged into a persistent key map. step then ticks the player and
 * renders it, returning the line count, the body and head yaw seen during render, and each bone's
 * position, rotation and bend. Once TACZ is marked loaded, it also returns TACZ's upper-body tick
 * count. The first line creates the player, local or not, and with tacz=1 also registers a
 * tick-counting TACZ layer at priority 95. The static block builds ObtarenMod before any player
 * exists, so its layer factory is in place for the first player.
 */
package com.obtaren;

import com.tacz.guns.api.item.IGun;

import dev.kosmx.playerAnim.api.TransformType;
import dev.kosmx.playerAnim.api.layered.AnimationStack;
import dev.kosmx.playerAnim.api.layered.IAnimation;
import dev.kosmx.playerAnim.api.layered.ModifierLayer;
import dev.kosmx.playerAnim.core.util.Vec3f;
import dev.kosmx.playerAnim.minecraftApi.PlayerAnimationAccess;
import dev.kosmx.playerAnim.minecraftApi.PlayerAnimationFactory;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.core.Direction;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.HorizontalDirectionalBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.client.event.RenderPlayerEvent;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.fml.ModList;

/**
 * The example: plays the host's part (Forge, Minecraft and, with tacz=1, TACZ) for one player over
 * a trace of client ticks, and prints the pose each tick renders. Its one argument is the trace
 * file; the README lists the keys.
 */
public final class TraceExample {
    /**
     * Key under which the TACZ layer is registered; taczTicks reads it back.
     */
    static final ResourceLocation TACZ_UPPER = new ResourceLocation("tacz", "loop_upper_animation");
    /**
     * Matched to PIVOTS index by index; since bones is a LinkedHashMap, this order is also the
     * printed order.
     */
    private static final String[] BONES = {"head", "torso", "leftArm", "rightArm", "leftLeg", "rightLeg"};
    // The vanilla player model's pivots; rotations and bends start at zero
    private static final float[][] PIVOTS = {{0, 0, 0}, {0, 0, 0}, {5, 2, 0}, {-5, 2, 0}, {1.9f, 12, 0}, {-1.9f, 12, 0}};
    private static final Vec3f ZERO = new Vec3f(0, 0, 0);

    static {
        // the loader constructs the @Mod class once
        new ObtarenMod();
    }

    /**
     * A token overwrites its key and absent keys keep their last value, so a trace line only needs
     * to list changes.
     */
    private final Map<String, String> keys = new HashMap<>();
    /**
     * The blocks map is cleared every tick and refilled with at most the ladder block.
     */
    private final Level level = new Level();
    /**
     * Counts lines run; it is incremented before printing, so the first line shows 1.
     */
    private int tick;
    AbstractClientPlayer player;
    /** The yaws and each bone's position, rotation and bend as the last render saw them. */
    float renderBody, renderHead;
    final Map<String, Vec3f[]> bones = new LinkedHashMap<>();

    public static void main(String[] args) throws IOException {
        TraceExample host = new TraceExample();
        for (String line : Files.readAllLines(Path.of(args[0]))) {
            String out = host.step(line);
            if (out != null) System.out.println(out);
        }
    }

    /** Runs one trace line as a tick and its render; null for a comment or a blank line. */
    String step(String line) {
        line = line.trim();
        if (line.isEmpty() || line.startsWith("#")) return null;
        for (String token : line.split("\\s+")) {
            // Splits at the first = only; a token without = has no kv[1] and throws, so every
            // token must be key=value.
            String[] kv = token.split("=", 2);
            keys.put(kv[0], kv[1]);
        }
        // Only the first line builds the player, so that line's x, y, z, yaw, head, local and tacz
        // set its start.
        if (player == null) start();
        tickPlayer();
        // pt defaults to 1, so the render shows the end of the tick and the lerped yaws equal the
        // new ones.
        render(num("pt", 1f));
        StringBuilder out = new StringBuilder(String.format("%d body %.3f head %.3f", ++tick, renderBody, renderHead));
        bones.forEach((name, values) -> {
            out.append(" | ").append(name);
            for (Vec3f v : values) out.append(String.format(" %.3f,%.3f,%.3f", v.getX(), v.getY(), v.getZ()));
        });
        // ModList is global, so after any tacz=1 host, every later host prints the count.
        if (ModList.get().isLoaded("tacz")) out.append(" | tacz ").append(taczTicks());
        return out.toString();
    }

    private void start() {
        // The isLoaded check limits marking and registration to one per run.
        if (flag("tacz") && !ModList.get().isLoaded("tacz")) {
            ModList.get().markLoaded("tacz");
            // Priority 95 puts it below the mod's layer at 100; each player gets a fresh counter
            // from the lambda.
            PlayerAnimationFactory.ANIMATION_DATA_FACTORY.registerFactory(TACZ_UPPER, 95, p -> new ModifierLayer<>(new TickCounter()));
        }
        // Only a LocalPlayer has the input state that the left, forward and jump keys fill.
        player = flag("local") ? new LocalPlayer(level) : new AbstractClientPlayer(level);
        // so that the first tick starts from where the player stands, not from the origin
        player.x = num("x", 0);
        player.y = num("y", 0);
        player.z = num("z", 0);
        player.f_20883_ = num("yaw", 0);
        player.f_20885_ = num("head", 0);
    }

    /** Sets the player's state as the game would, then ticks its animation stack. */
    private void tickPlayer() {
        double x = num("x", 0), y = num("y", 0), z = num("z", 0);
        // Motion is this line's position minus the last one: z going 0.2 to 0.4 gives a z delta of
        // 0.2.
        player.deltaMovement = new Vec3(x - player.x, y - player.y, z - player.z);
        player.onGround = flag("ground");
        // Read before player.y is updated. Each downward step in the air adds to fall distance,
        // and the ground resets it to 0: y 2 to 1.5 to 1.0 gives 0.5, then 1.0.
        player.f_19789_ = player.onGround ? 0f : player.f_19789_ + (float) Math.max(0, player.y - y);
        player.x = x;
        player.y = y;
        player.z = z;
        // The old yaws are saved before the new ones are set, so render can lerp between them.
        player.f_20884_ = player.f_20883_;
        player.f_20886_ = player.f_20885_;
        player.f_20883_ = num("yaw", 0);
        player.f_20885_ = player.yRot = num("head", 0);
        player.f_19797_++;
        player.inWater = flag("water");
        player.m_150110_().f_35935_ = flag("fly");
        player.crouching = flag("crouch");
        player.passenger = flag("ride");
        player.sprinting = flag("sprint");
        // gun=1 wins over item=1; with neither, the hand holds the empty stack.
        player.mainHand = flag("gun") ? new ItemStack(new Gun()) : flag("item") ? new ItemStack(new Item()) : ItemStack.f_41583_;
        String ladder = keys.getOrDefault("ladder", "none");
        player.climbable = !ladder.equals("none");
        level.blocks.clear();
        if (player.climbable) {
            BlockState state = new BlockState();
            // ladder=plain adds no facing. Any other value must name a Direction constant, so
            // north becomes NORTH, or valueOf throws.
            if (!ladder.equals("plain")) state.values.put(HorizontalDirectionalBlock.f_54117_, Direction.valueOf(ladder.toUpperCase()));
            // The block sits at the player's own block position.
            level.blocks.put(player.m_20183_(), state);
        }
        // On a non-local player the left, forward and jump keys are ignored.
        if (player instanceof LocalPlayer local) {
            local.f_108618_.f_108566_ = num("left", 0);
            local.f_108618_.f_108567_ = num("forward", 0);
            local.f_108618_.f_108572_ = flag("jump");
        }
        // The stack ticks last, so the layers see this line's state.
        PlayerAnimationAccess.getPlayerAnimLayer(player).tick();
    }

    private void render(float pt) {
        // Stored globally so code asking Minecraft for the partial tick gets pt.
        Minecraft.m_91087_().partialTick = pt;
        // Pre runs before the yaws are read, so renderBody and renderHead capture what the mod's
        // handler set; Post comes after the bones are sampled.
        MinecraftForge.EVENT_BUS.post(new RenderPlayerEvent.Pre(player, pt));
        renderBody = Mth.m_14189_(pt, player.f_20884_, player.f_20883_);
        renderHead = Mth.m_14189_(pt, player.f_20886_, player.f_20885_);
        AnimationStack stack = PlayerAnimationAccess.getPlayerAnimLayer(player);
        stack.setupAnim(pt);
        for (int i = 0; i < BONES.length; i++) {
            // Position starts from the pivot, rotation and bend from zero, and the stack's layers
            // transform each in turn.
            Vec3f pivot = new Vec3f(PIVOTS[i][0], PIVOTS[i][1], PIVOTS[i][2]);
            bones.put(BONES[i], new Vec3f[] {
                    stack.get3DTransform(BONES[i], TransformType.POSITION, pt, pivot),
                    stack.get3DTransform(BONES[i], TransformType.ROTATION, pt, ZERO),
                    stack.get3DTransform(BONES[i], TransformType.BEND, pt, ZERO)});
        }
        MinecraftForge.EVENT_BUS.post(new RenderPlayerEvent.Post(player, pt));
    }

    /** How many ticks TACZ's upper-body animation has run. */
    int taczTicks() {
        IAnimation layer = PlayerAnimationAccess.getPlayerAssociatedData(player).get(TACZ_UPPER);
        // Without a tacz=1 start there is no layer under this key, and the call throws.
        return ((TickCounter) ((ModifierLayer<?>) layer).getAnimation()).ticks;
    }

    private float num(String key, float fallback) {
        // A present key that is not a number throws NumberFormatException.
        return keys.containsKey(key) ? Float.parseFloat(keys.get(key)) : fallback;
    }

    private boolean flag(String key) {
        // Only the exact value 1 counts as set.
        return "1".equals(keys.get(key));
    }

    /** A TACZ gun item. */
    private static final class Gun extends Item implements IGun {
    }

    /** TACZ's looping upper-body animation, reduced to counting the ticks it runs. */
    private static final class TickCounter implements IAnimation {
        /**
         * Counts only when the stack ticks it; the stack skips inactive layers, but this one is
         * always active.
         */
        int ticks;

        @Override
        public void tick() {
            ticks++;
        }

        @Override
        public boolean isActive() {
            return true;
        }

        @Override
        public Vec3f get3DTransform(String modelName, TransformType type, float tickDelta, Vec3f value0) {
            // Returns its input, so the counter never changes the pose.
            return value0;
        }

        @Override
        public void setupAnim(float tickDelta) {
        }
    }
}
