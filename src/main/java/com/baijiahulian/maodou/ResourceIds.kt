package com.baijiahulian.maodou

import com.baijiahulian.tvmaodou.R

/**
 * One holder for the app's view ids and styleables, as the screens and widgets name them.
 */
object ResourceIds {
    object ViewIds {
        const val ageItem = R.id.ageItem
        const val badgeImage = R.id.badgeImage
        const val badgeProgressBar = R.id.badgeProgressBar
        const val cancel = R.id.cancel
        const val cardBgWave = R.id.cardBgWave
        const val cardGroup = R.id.cardGroup
        const val cardPointBg = R.id.cardPointBg
        const val cardPointTwoBg = R.id.cardPointTwoBg
        const val cardRecyclerView = R.id.cardRecyclerView
        const val changePhoneNumber = R.id.changePhoneNumber
        const val choiceRootView = R.id.choiceRootView
        const val clickAnimView = R.id.clickAnimView
        const val closeBtn = R.id.closeBtn
        const val closeImageBtn = R.id.closeImageBtn
        const val closeImageView = R.id.closeImageView
        const val closeImgBtn = R.id.closeImgBtn
        const val commonBack = R.id.commonBack
        const val confirm = R.id.confirm
        const val confirmBtn = R.id.confirmBtn
        const val congratulationsStarView = R.id.congratulationsStarView
        const val containerLayout = R.id.containerLayout
        const val contentTextView = R.id.contentTextView
        const val controlBack = R.id.controlBack
        const val countDownProgressBar = R.id.countDownProgressBar
        const val courseItemBgImageView = R.id.courseItemBgImageView
        const val currentProcessText = R.id.currentProcessText
        const val editAgeRecyclerView = R.id.editAgeRecyclerView
        const val errorCover = R.id.errorCover
        const val exo_pause = R.id.exo_pause
        const val exo_play = R.id.exo_play
        const val exo_progress = R.id.exo_progress
        const val firstClickGuideAnimView = R.id.firstClickGuideAnimView
        const val fragment_container = R.id.fragment_container
        const val goBackBtn = R.id.goBackBtn
        const val img = R.id.img
        const val includeLearnCharacter = R.id.includeLearnCharacter
        const val lampLottie = R.id.lampLottie
        const val leaveBtn = R.id.leaveBtn
        const val leftBottomBgImageView = R.id.leftBottomBgImageView
        const val leftBtn = R.id.leftBtn
        const val leftErrorPlayer = R.id.leftErrorPlayer
        const val leftMainCover = R.id.leftMainCover
        const val leftTopBgImageView = R.id.leftTopBgImageView
        const val levelBgImg = R.id.levelBgImg
        const val levelContent = R.id.levelContent
        const val levelName = R.id.levelName
        const val levelSelectIcon = R.id.levelSelectIcon
        const val loadingAv = R.id.loadingAv
        const val loadingCl = R.id.loadingCl
        const val loadingTipFtv = R.id.loadingTipFtv
        const val lockImageView = R.id.lockImageView
        const val lottiePictograph = R.id.lottiePictograph
        const val lyricView = R.id.lyricView
        const val magicRootViewQues = R.id.magicRootViewQues
        const val magicStoneAddQues = R.id.magicStoneAddQues
        const val magicStoneBgQues = R.id.magicStoneBgQues
        const val magicStoneLimitQues = R.id.magicStoneLimitQues
        const val magicStoneNumber = R.id.magicStoneNumber
        const val magicStoneViewQues = R.id.magicStoneViewQues
        const val maoDouHintLottie = R.id.maoDouHintLottie
        const val mvCover = R.id.mvCover
        const val oneCharacterRecyclerView = R.id.oneCharacterRecyclerView
        const val optionView = R.id.optionView
        const val overLayView = R.id.overLayView
        const val phoneNumberCloseBtn = R.id.phoneNumberCloseBtn
        const val phoneNumberEditText = R.id.phoneNumberEditText
        const val phoneNumberFinish = R.id.phoneNumberFinish
        const val phoneNumberTitle = R.id.phoneNumberTitle
        const val playView = R.id.playView
        const val poemConstraintLayout = R.id.poemConstraintLayout
        const val poemRecyclerView = R.id.poemRecyclerView
        const val poetryTv = R.id.poetryTv
        const val qrDialogTitle = R.id.qrDialogTitle
        const val qrImageView = R.id.qrImageView
        const val questionTextView = R.id.questionTextView
        const val radioItemImg = R.id.radioItemImg
        const val radioItemPlayLottie = R.id.radioItemPlayLottie
        const val radioItemTv = R.id.radioItemTv
        const val readPoemStemView = R.id.readPoemStemView
        const val readPoemVoiceRecordView = R.id.readPoemVoiceRecordView
        const val readVoiceRecordView = R.id.readVoiceRecordView
        const val recordAgainTv = R.id.recordAgainTv
        const val reportWeChatFriendsText = R.id.reportWeChatFriendsText
        const val reportWeChatLogo = R.id.reportWeChatLogo
        const val reportWeChatMoments = R.id.reportWeChatMoments
        const val reportWeChatMomentsText = R.id.reportWeChatMomentsText
        const val resultAudioPlayer = R.id.resultAudioPlayer
        const val resultPlayer = R.id.resultPlayer
        const val resultVideoFinishBtn = R.id.resultVideoFinishBtn
        const val rightBtn = R.id.rightBtn
        const val rightMainBgImageView = R.id.rightMainBgImageView
        const val rightMainPlayer = R.id.rightMainPlayer
        const val rightMvPlayer = R.id.rightMvPlayer
        const val rootItem = R.id.rootItem
        const val rootLayout = R.id.rootLayout
        const val starAnimView = R.id.starAnimView
        const val startView = R.id.startView
        const val thinkBtn = R.id.thinkBtn
        const val titleText = R.id.titleText
        const val titleTextView = R.id.titleTextView
        const val topImageView = R.id.topImageView
        const val twoCharactersRecyclerView = R.id.twoCharactersRecyclerView
        const val typeImageView = R.id.typeImageView
        const val uploadHintTextView = R.id.uploadHintTextView
        const val verificationCodeCountdown = R.id.verificationCodeCountdown
        const val verificationCodeEditText = R.id.verificationCodeEditText
        const val videoQuestionContainerView = R.id.videoQuestionContainerView
        const val webTitle = R.id.webTitle
        const val webView = R.id.webView
        const val whiteContainerImageView = R.id.whiteContainerImageView
        const val workPlayerView = R.id.workPlayerView
        const val workShare = R.id.workShare
        const val wxScanImg = R.id.wxScanImg
    }

    object Styleables {
        @JvmField
        val CountdownButton: IntArray = R.styleable.CountdownButton

        @JvmField
        val BreatheView: IntArray = R.styleable.BreatheView
    }

    object styleable {
        @JvmField
        val StarsView: IntArray = R.styleable.StarsView
    }
}
