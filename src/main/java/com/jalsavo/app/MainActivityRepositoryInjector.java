/*
 * Static helper that stores the given VideoRepository in MainActivity's videoRepository field,
 * replacing any earlier value; no instance is needed.
 */
package com.jalsavo.app;

import com.jalsavo.app.data.repository.VideoRepository;

import dagger.MembersInjector;

/**
 * Dagger Members Injector Delegate
 * - Sets MainActivity videoRepository property
 */
public abstract class MainActivityRepositoryInjector implements MembersInjector {
    public static void injectVideoRepository(MainActivity activity, VideoRepository videoRepository) {
        activity.videoRepository = videoRepository;
    }
}
