package com.ixtavan.lib.audiorecorder;

public final class R {


    private R() {
    }

    public static final class attr {
        public static final int baselineColor = 0x7f04005c;
        public static final int invalidateTime = 0x7f0401dd;
        public static final int maxValue = 0x7f04029d;
        public static final int rtl = 0x7f040358;
        public static final int space = 0x7f040385;
        public static final int waveColor = 0x7f04043f;
        public static final int waveStokeWidth = 0x7f040444;

        private attr() {
        }
    }


    public static final class raw {
        public static final int recorder = 0x7f11000a;

        private raw() {
        }
    }


    public static final class styleable {
        public static final int[] WaveView = {
                0x7f040004, 0x7f04005c, 0x7f040069, 0x7f0401dd,
                0x7f04029d, 0x7f04032c, 0x7f040358, 0x7f040385,
                0x7f04043f, 0x7f040444, 0x7f040447, 0x7f040448, 0x7f040449};
        public static final int WaveView_above_wave_color = 0;
        public static final int WaveView_baselineColor = 1;
        public static final int WaveView_blow_wave_color = 2;
        public static final int WaveView_invalidateTime = 3;
        public static final int WaveView_maxValue = 4;
        public static final int WaveView_progress = 5;
        public static final int WaveView_rtl = 6;
        public static final int WaveView_space = 7;
        public static final int WaveView_waveColor = 8;
        public static final int WaveView_waveStokeWidth = 9;
        public static final int WaveView_wave_height = 10;
        public static final int WaveView_wave_hz = 11;
        public static final int WaveView_wave_length = 12;

        private styleable() {
        }
    }
}
