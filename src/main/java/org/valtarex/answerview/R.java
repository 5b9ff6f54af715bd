package org.valtarex.answerview;

public final class R {
    private R() {}

    public static final class attr {
        private attr() {}

        public static final int aw_Number = 2130903095;
        public static final int aw_NumberOfAnswers = 2130903096;
        public static final int aw_ShowNumber = 2130903097;
        public static final int aw_ShowTextWhenActive = 2130903098;
        public static final int aw_canCancelAnswer = 2130903099;
        public static final int aw_changeOnClick = 2130903100;
    }

    public static final class color {
        private color() {}

        public static final int aw_cevap_1 = 2131034138;
        public static final int aw_cevap_2 = 2131034139;
        public static final int aw_cevap_border = 2131034140;
        public static final int aw_cevap_ic = 2131034141;
        public static final int aw_cevap_text = 2131034142;
        public static final int aw_cevap_text_sel = 2131034143;
    }

    public static final class drawable {
        private drawable() {}

        public static final int answer_circle = 2131165270;
        public static final int answer_circle_ac = 2131165271;
    }

    public static final class id {
        private id() {}

        public static final int chooice = 2131230837;
        public static final int soruno = 2131230979;
    }

    public static final class layout {
        private layout() {}

        public static final int answer_number = 2131427358;
        public static final int answer_one_view = 2131427359;
        public static final int answer_view = 2131427360;
    }

    public static final class string {
        private string() {}

        public static final int app_name = 2131558451;
    }

    public static final class styleable {
        private styleable() {}

        public static final int[] AnswerView = {
            2130903095, 2130903096, 2130903097, 2130903098, 2130903099, 
            2130903100
        };
        public static final int AnswerView_aw_Number = 0;
        public static final int AnswerView_aw_NumberOfAnswers = 1;
        public static final int AnswerView_aw_ShowNumber = 2;
        public static final int AnswerView_aw_ShowTextWhenActive = 3;
        public static final int AnswerView_aw_canCancelAnswer = 4;
        public static final int AnswerView_aw_changeOnClick = 5;
    }
}
