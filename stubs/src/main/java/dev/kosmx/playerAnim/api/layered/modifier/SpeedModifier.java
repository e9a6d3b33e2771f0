package dev.kosmx.playerAnim.api.layered.modifier;

/** Stand-in for playerAnimator's SpeedModifier: runs the inner animation's ticks at speed per tick. */
public class SpeedModifier extends AbstractModifier {
    public float speed;
    private float delta;

    public SpeedModifier(float speed) {
        this.speed = speed;
    }

    @Override
    public void tick() {
        // The fraction of a tick left over is carried to the next one.
        for (delta += speed; delta >= 1f; delta -= 1f) {
            super.tick();
        }
    }
}
