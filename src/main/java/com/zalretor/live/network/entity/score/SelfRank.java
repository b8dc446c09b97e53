package com.zalretor.live.network.entity.score;

public class SelfRank {
}
