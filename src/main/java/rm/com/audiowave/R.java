package rm.com.audiowave;

public final class R {
    private R() {
    }

    public static final class attr {
        public static final int animateExpansion = 0x7f030031;
        public static final int chunkHeight = 0x7f0300cc;
        public static final int chunkRadius = 0x7f0300cd;
        public static final int chunkSpacing = 0x7f0300ce;
        public static final int chunkWidth = 0x7f0300cf;
        public static final int minChunkHeight = 0x7f030330;
        public static final int progress = 0x7f030395;
        public static final int touchable = 0x7f030498;
        public static final int waveColor = 0x7f0304c3;

        private attr() {
        }
    }

    public static final class styleable {
        public static final int AudioWaveView_animateExpansion = 0;
        public static final int AudioWaveView_chunkHeight = 1;
        public static final int AudioWaveView_chunkRadius = 2;
        public static final int AudioWaveView_chunkSpacing = 3;
        public static final int AudioWaveView_chunkWidth = 4;
        public static final int AudioWaveView_minChunkHeight = 5;
        public static final int AudioWaveView_progress = 6;
        public static final int AudioWaveView_touchable = 7;
        public static final int AudioWaveView_waveColor = 8;
        public static final int[] AudioWaveView = {
                0x7f030031, 0x7f0300cc, 0x7f0300cd, 0x7f0300ce,
                0x7f0300cf, 0x7f030330, 0x7f030395, 0x7f030498,
                0x7f0304c3
        };

        private styleable() {
        }
    }
}
