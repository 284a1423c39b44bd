/*
 * Process-wide registry that maps integer question types to a view class and a regulation class,
 * and builds instances of them by reflection. register stores both classes for a type. A view
 * lookup instantiates the view through its public Context constructor and attaches a freshly built
 * regulation for the same type. Null context, unregistered types and caught reflection exceptions
 * all produce an ErrorEmptyQuestionView or EmptyQuestionRegulation instead of null. Both maps are
 * plain HashMaps shared by every caller of the singleton, with no synchronization.
 */
package com.baijiahulian.maodou.course.question2;

import android.content.Context;

import com.ixtavan.ei.common.logging.FileLogger;
import com.baijiahulian.maodou.course.resource.Question;
import com.baijiahulian.maodou.course.question.interfaces.IQuestionFactory;
import com.baijiahulian.maodou.course.question.view.BaseQuestionView;
import com.baijiahulian.maodou.course.question.view.ErrorEmptyQuestionView;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.util.HashMap;
import java.util.Map;

public class QuestionFactoryImpl implements IQuestionFactory {

    /**
     * Both maps are keyed by question type and written together, so registering a type again
     * replaces both of its entries.
     */
    private Map<Integer, Class<? extends BaseQuestionView>> viewClasses;
    private Map<Integer, Class<? extends BaseRegulation>> regulationClasses;

    private int requestedType;

    /**
     * volatile makes a thread that sees a non-null instance also see its constructed maps, which
     * double-checked locking depends on.
     */
    private static volatile QuestionFactoryImpl instance = null;

    private QuestionFactoryImpl() {
        requestedType = Integer.MIN_VALUE;
        viewClasses = new HashMap<>();
        regulationClasses = new HashMap<>();
    }

    /**
     * The outer check skips locking once the instance exists. The inner check stops two threads
     * that both passed the outer check from each creating an instance.
     */
    public static QuestionFactoryImpl getInstance() {
        if (instance == null) {
            synchronized (QuestionFactoryImpl.class) {
                if (instance == null) {
                    instance = new QuestionFactoryImpl();
                }
            }
        }
        return instance;
    }

    @Override
    public void register(int questionType, Class<? extends BaseQuestionView> view) {
        // Types registered without a regulation class get DefaultQuestionRegulation.
        register(questionType, view, DefaultQuestionRegulation.class);
    }

    @Override
    public void register(int questionType, Class<? extends BaseQuestionView> viewClass, Class<? extends BaseRegulation> regulationClass) {
        viewClasses.put(questionType, viewClass);
        regulationClasses.put(questionType, regulationClass);
    }

    @Override
    public BaseQuestionView getBaseQuestionView(Context context, int type) {
        // Uses -1 as the requested type when the caller gives none.
        return getBaseQuestionView(context, -1, type);
    }

    @Override
    public BaseQuestionView getBaseQuestionView(Context context, Question question) {
        // The question must be non-null, because its type id is read directly.
        return getBaseQuestionView(context, question.getQTypeId());
    }

    @Override
    public BaseQuestionView getBaseQuestionView(Context context, Integer requestedType, int questionType) {
        if (context == null) {
            FileLogger.INSTANCE.debug("QuestionFactroy", "context is null : " + questionType);
            // The error view receives the null context as it is.
            return new ErrorEmptyQuestionView(context, questionType, requestedType);
        }
        if (viewClasses == null) {
            FileLogger.INSTANCE.debug("QuestionFactroy", "questionViewConfig is null : " + questionType);
            return new ErrorEmptyQuestionView(context, questionType, requestedType);
        }
        Class<? extends BaseQuestionView> clazz = viewClasses.get(questionType);
        if (clazz == null) {
            FileLogger.INSTANCE.debug("QuestionFactroy", "class is null : " + questionType);
            return new ErrorEmptyQuestionView(context, questionType, requestedType);
        }
        FileLogger.INSTANCE.debug("QuestionFactroy", "view class : " + clazz.getSimpleName());
        FileLogger.INSTANCE.debug("QuestionFactroy", "context : " + context);
        Constructor<? extends BaseQuestionView> constructor = null;
        try {
            // getConstructor finds only public constructors, so a view class without a public
            // (Context) constructor falls through to the error view.
            constructor = clazz.getConstructor(Context.class);
            FileLogger.INSTANCE.debug("QuestionFactroy", "constructor : " + constructor);
            if (constructor != null) {
                BaseQuestionView baseQuestionView = constructor.newInstance(context);
                FileLogger.INSTANCE.debug("QuestionFactroy", "view : " + baseQuestionView);
                // Each view gets its own new regulation. That lookup falls back to
                // EmptyQuestionRegulation, so the view never receives a null regulation from it.
                baseQuestionView.setQuestionRegulation(getBaseQuestionRegulation(requestedType, questionType));
                return baseQuestionView;
            }
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InstantiationException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        }
        FileLogger.INSTANCE.debug("QuestionFactroy", "view default error empty");
        // Reached only after one of the caught reflection exceptions.
        return new ErrorEmptyQuestionView(context, questionType, requestedType);
    }

    @Override
    public BaseRegulation getBaseQuestionRegulation(Integer requestedType, int questionType) {
        if (regulationClasses == null) {
            FileLogger.INSTANCE.debug("QuestionFactroy", "questionViewConfig is null : " + questionType);
            return new EmptyQuestionRegulation();
        }
        Class<? extends BaseRegulation> clazz = regulationClasses.get(questionType);
        if (clazz == null) {
            FileLogger.INSTANCE.debug("QuestionFactroy", "class is null : " + questionType);
            return new EmptyQuestionRegulation();
        }
        FileLogger.INSTANCE.debug("QuestionFactroy", "view class : " + clazz.getSimpleName());

        Constructor<? extends BaseRegulation> constructor = null;
        try {
            // Regulation classes need a public no-argument constructor; otherwise
            // EmptyQuestionRegulation is returned.
            constructor = clazz.getConstructor();
            FileLogger.INSTANCE.debug("QuestionFactroy", "constructor : " + constructor);
            if (constructor != null) {
                BaseRegulation baseRegulation = constructor.newInstance();
                FileLogger.INSTANCE.debug("QuestionFactroy", "view : " + baseRegulation);
                return baseRegulation;
            }
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InstantiationException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        }
        return new EmptyQuestionRegulation();
    }

    /**
     * Returns null for an unregistered type, unlike the instance lookups, which fall back to
     * placeholders.
     */
    public Class<? extends BaseRegulation> getRegulationClass(int questionType) {
        return regulationClasses.get(questionType);
    }

    @Override
    public int getQuestionTypeCount() {
        return 0;
    }
}
