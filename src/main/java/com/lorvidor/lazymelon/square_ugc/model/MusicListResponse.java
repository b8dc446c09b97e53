package com.lorvidor.lazymelon.square_ugc.model;

import com.lorvidor.lazymelon.chatgroup.Music;

import java.util.List;

/** One page of songs. */
public class MusicListResponse {
    public List<Music> list;
}
