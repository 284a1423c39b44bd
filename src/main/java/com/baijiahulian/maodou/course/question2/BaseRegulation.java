package com.baijiahulian.maodou.course.question2;

import com.baijiahulian.maodou.course.model.ChoiceOption;

/**
 * What a question asks, read from its items, time stamps and groups by RegulationParser: the ids
 * every question has, and one nested kind for each question type the factory registers (resource
 * uuids as strings, times in ms of the session's video).
 */
public class BaseRegulation {

    private int qTypeId;
    private int questionId;
    private int subjectId;
    private int levelId;
    private QuestionType questionType;

    public int getQTypeId() {
        return qTypeId;
    }

    public void setQTypeId(int qTypeId) {
        this.qTypeId = qTypeId;
    }

    public int getQuestionId() {
        return questionId;
    }

    public void setQuestionId(int questionId) {
        this.questionId = questionId;
    }

    public int getSubjectId() {
        return subjectId;
    }

    public void setSubjectId(int subjectId) {
        this.subjectId = subjectId;
    }

    public int getLevelId() {
        return levelId;
    }

    public void setLevelId(int levelId) {
        this.levelId = levelId;
    }

    public QuestionType getQuestionType() {
        return questionType;
    }

    public void setQuestionType(QuestionType questionType) {
        this.questionType = questionType;
    }

    public static class OptionsRegulation extends BaseRegulation {
        public java.util.List<ChoiceOption> options = new java.util.ArrayList<>();
        public long timestamp;
    }

    public static class ReadOnSmallStageConfig extends BaseRegulation {
        public String questionAudio = "";
        public long readyTimestamp;
        public long startTimestamp;
        public long stopTimestamp;
        public long productTimestamp;

        /** The audio the mascot speaks (the question's QAUDIO) */
        public String getAudioPath() {
            return questionAudio;
        }
    }

    public static class RReadPoem extends BaseRegulation {
        public String audio = "";
        public String text = "";
        public String image = "";
        public String json = "";
        public double duration;
        public long timestamp;
        /** The background the question sets (a drawable resource); no course item sets it */
        public int backgroundRes;
    }

    public static class VoiceConfig extends BaseRegulation {
        public String audio = "";
        public String text = "";
        public String image = "";
        public boolean hasImage;
        public boolean hasBoardFlag;
        public boolean readyFlag;
        public double duration;
        public int videoState;
        public long timestamp;
        public long startTimestamp;
        public long readyTimestamp;
        public VoiceBoardType type = VoiceBoardType.TYPE_NOBOARD_NOBG;

        /** Whether the question shows on a board */
        public boolean getHasBoard() {
            return hasBoardFlag;
        }
        public boolean hasBoardBg;
        public boolean hasVideo;

        public void setHasVideo(boolean hasVideo) {
            this.hasVideo = hasVideo;
        }

        /** Whether the question has a ready point before its start (a board question): its views read it as isTimed or hasStateDelays */
        public boolean isTimed() {
            return getHasBoard();
        }

        public boolean hasStateDelays() {
            return isTimed();
        }

        /** The start point, read while the question is shown (activeDelay or playingDelay) */
        public long activeDelay() {
            return startTimestamp;
        }

        public long playingDelay() {
            return activeDelay();
        }

        /** The ready point, read before (idleDelay or pausedDelay) */
        public long idleDelay() {
            return readyTimestamp;
        }

        public long pausedDelay() {
            return idleDelay();
        }

        /** The point of an untimed question: its start */
        public long delay() {
            return startTimestamp;
        }

        /** 1: the video pauses while the question is on (showMode or pauseMode); 0 when it plays on (VIDEOSTATE 1) */
        public int showMode() {
            return videoState == 1 ? 0 : 1;
        }

        public int pauseMode() {
            return showMode();
        }

        /** 1: the child may skip the playback of the recording (ruleType or skipMode); so for a question with a video */
        public int ruleType() {
            return hasVideo ? 1 : 0;
        }

        public int skipMode() {
            return ruleType();
        }
    }

    public static class ChoiceHasBoardConfig extends BaseRegulation {
        public String audio = "";
        public String text = "";
        public String image = "";
        public boolean hasText;
        public boolean hasOptionText;
        public String answerText = "";
        public long timestamp;
        public java.util.List<String> optionAudios = new java.util.ArrayList<>();
        public java.util.List<String> optionImages = new java.util.ArrayList<>();
        public java.util.List<String> optionTexts = new java.util.ArrayList<>();

        public void setHasOptionText(boolean hasOptionText) {
            this.hasOptionText = hasOptionText;
        }

        public void setAnswerText(String answerText) {
            this.answerText = answerText;
        }
        public boolean hasBoardFlag;

        public void setHasBoardFlag(boolean hasBoardFlag) {
            this.hasBoardFlag = hasBoardFlag;
        }
    }

    public static class ChoiceNoBoardConfig extends BaseRegulation {
        public String audio = "";
        public String text = "";
        public String image = "";
        public String boardImage = "";
        public boolean hasText;
        public int subject;
        public boolean isSubjectTwo;
        public int duration;
        public long startTimestamp;
        public long readyTimestamp;
        public java.util.List<String> optionAudios = new java.util.ArrayList<>();
        public java.util.List<String> optionImages = new java.util.ArrayList<>();
        public java.util.List<String> optionTexts = new java.util.ArrayList<>();
        public java.util.List<String> unselectImages = new java.util.ArrayList<>();
        public boolean hasBoardFlag;
        public boolean hasOptionText;
        public String answerText = "";

        public void setHasBoardFlag(boolean hasBoardFlag) {
            this.hasBoardFlag = hasBoardFlag;
        }

        public void setHasOptionText(boolean hasOptionText) {
            this.hasOptionText = hasOptionText;
        }

        public void setAnswerText(String answerText) {
            this.answerText = answerText;
        }
        /** The pause between the options read out one by one, in ms; no course item sets it */
        public long selectionInterval;
    }

    public static class ReadCharacterConfig extends BaseRegulation {
        public String text = "";
        public String audio = "";
        public long timestamp;
    }

    public static class WriteWordRegulation extends BaseRegulation {
        public String text = "";
        public long timestamp;
    }

    public static class LearnCharacterConfig extends BaseRegulation {
        public String text = "";
        public long timestamp;
        public String answerText = "";
        public String answerAudio = "";
        public java.util.List<String> optionAudios = new java.util.ArrayList<>();
        public java.util.List<String> optionImages = new java.util.ArrayList<>();
        public java.util.List<String> optionTexts = new java.util.ArrayList<>();
    }

    public static class BubbleConfig extends BaseRegulation {
        public String audio = "";
        public long timestamp;
    }

    public static class HitHandConfig extends BaseRegulation {
        public long timestamp;
    }

    public static class LightInteractionConfig extends BaseRegulation {
        public long timestamp;
        public long stopTimestamp;
        public int positionX;
        public int positionY;
        public int width;
        public int height;
        public String lottieReady = "";
        public String lottieLoop = "";
        public String lottieFinish = "";
        public String voice = "";
        public boolean mask;

        public void setMask(boolean mask) {
            this.mask = mask;
        }

        /** The point the light shows (the TIMESTAMP) */
        public long getStartTimeStamp() {
            return timestamp;
        }

        /** The point it goes out on its own */
        public long getStopTimeStamp() {
            return stopTimestamp;
        }
    }

    public static class VideoContainerRegulation extends BaseRegulation {
        public long timestamp;
    }

    public static class RVideoReadPoem extends BaseRegulation {
        public String json = "";
        public String audio = "";
        public String text = "";
        public String wrongAnswer = "";
        public long skipTimestamp;
        public long subtitleReadyTimestamp;
        public long startTimestamp;
        public long stopTimestamp;
        public long productTimestamp;
        public long subtitleStartTimestamp;

        public void setSubtitleStartTimestamp(long subtitleStartTimestamp) {
            this.subtitleStartTimestamp = subtitleStartTimestamp;
        }

        /** The line's length in seconds, worked out by the view from its record times */
        public double duration;

        // The names the video read-poem views read, over the fields the parser fills
        public String getLrcPath() {
            return json;
        }

        public String getContent() {
            return text;
        }

        /** The error clip played when the reading fails */
        public String getReplayStart() {
            return wrongAnswer;
        }

        /** Where the main video goes back to for another try */
        public long getReplayEnd() {
            return skipTimestamp;
        }

        public long getRecordStartTime() {
            return startTimestamp;
        }

        public long getRecordEndTime() {
            return stopTimestamp;
        }

        /** Where the line's audio starts in the work (the MV) */
        public long getDelayTime() {
            return productTimestamp;
        }

        /** When the line appears on the main video */
        public long getStartTime() {
            return subtitleReadyTimestamp;
        }
    }
}
