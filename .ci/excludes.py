#!/usr/bin/env python3
"""Recomputes the pom's compile excludes: compiles src/main/java (with stubs/lib and the generated R)
without a source path, leaves out each file with an error until the rest compiles, and writes the
files left out into pom.xml, grouped by the part that owns them.
Run `mvn -B generate-sources` first (it writes R and unpacks the AARs).  Usage: python3 .ci/excludes.py
`python3 .ci/excludes.py --errors FILE...` prints the errors of those files, compiled with the files that are in.
`python3 .ci/excludes.py --all-in [PATH-PREFIX...]` compiles every file at once (nothing left out) and prints, per file
under those prefixes, the errors of its own: a file at zero there comes in once the files it needs are at zero too."""
import os, re, subprocess, sys
from collections import defaultdict
os.chdir(os.path.dirname(os.path.dirname(os.path.abspath(__file__))))

L = 'com/lorvidor/lazymelon/'
Z = 'com/zalretor/'
RULES = [
 (4, [L+'SplashScreenActivity', L+'CallBackActivity', L+'MainApplication', L+'ui/main/FourFeed', L+'ui/main/FeedHost',
      L+'ui/main/SectionsPagerAdapter', L+'ui/main/BottomTabBar', L+'ui/main/TabLayoutContainer', L+'ui/main/JarvisTabLayoutContainer',
      L+'ui/core/', L+'util/SplashManager', L+'util/DeviceRegister', L+'util/AppLifecycleUtil', L+'util/AppStartReporter',
      L+'debug/', L+'param/SplashResponse', L+'network/video/feed/', L+'network/video/one/', L+'deamon/', L+'ForegroundTracker',
      'com/zalretor/android/jarvis/JarvisApplication', 'com/zalretor/android/lib/jarvis/MainApplication']),
 (6, [L+'ui/feed/hottopic', L+'feed/impl/VideoHotTopicServiceImpl', L+'bar/', L+'network/bar/', Z+'vc/',
      L+'activity/BarApplyActivity', L+'utilView/BarChooseDialog', L+'dialog/ApplyBarDialogActivity']),
 (7, [L+'ui/feed/wrapper/FeedChoclizWrapper', L+'dialog/', L+'fragment/CommonAudioRecordFragment', Z+'comment/', Z+'record/',
      Z+'audiorecord/', Z+'android/chocliz/', Z+'android/lib/audio/']),
 (8, [Z+'login/', Z+'share/', L+'wxapi/WXEntryActivity', L+'qqshare/', L+'network/download/', L+'feed/impl/VideoShareServiceImpl']),
 (16, [L+'ui/feed/wrapper/FeedAdHelper']),
 (5, [L+'ui/feed/', L+'player/', L+'feed/', L+'libs/feed/', L+'util/videocache/', L+'squarevideo/', L+'MyVideoActivity',
      'com/lorvidor/uhplayer/', L+'mvp/', L+'plaza/']),
 (9, [L+'UGCHostActivity', L+'UGCPublishActivity', L+'seele/', L+'square_ugc/', L+'util/FileUploader', L+'util/Mp4Merger', 'uhuh/']),
 (10, [Z+'square/']),
 (11, [L+'chatgroup/fragment/', L+'ChatManagerActivity', L+'ChatGroupQRCodeActivity', L+'chatgroup/ChatManagerActivity',
       L+'chatgroup/ChatGroupQRCodeActivity', L+'ui/main/ChatGroupHelper', L+'util/QrCodeUtils', L+'chatgroup/QuitChatGroupDialog']),
 (12, [L+'chatgroup/', L+'groupchat/', Z+'emoji/', Z+'mqtt2/']),
 (13, [L+'chat/', L+'fragment/UserMsgFragment', L+'messages/', Z+'mqtt/', L+'jsbridge/base/UserMsgActivity']),
 (14, [L+'ui/mine/', L+'ui/main/UserInfoFragment', L+'activity/feed_component/', L+'view/', L+'util/pick/', L+'UserProfileActivity',
       L+'EditUserProfileActivity', L+'AccountCenterActivity', L+'PickPicturePopup', L+'PicturePicker', L+'UserVideosActivity',
       L+'CollectedPreviewActivity']),
 (15, [L+'UserSettingActivity', L+'SecretMenuActivity', L+'UserAgreementActivity', L+'FeedbackActivity', L+'UserReportActivity',
       L+'uikit/samples/', L+'adapter/ReportTypeListAdapter', L+'network/report/']),
 (20, [L+'push/', L+'push2/', L+'pushtoken/', L+'service/', L+'jobService/', L+'base/', L+'HmsPushLauncher']),
 (16, [L+'activity/', L+'jsbridge/', L+'work/', L+'adstrategy/', 'com/lorvidor/dfn/']),
 (17, [L+'user/', L+'utilView/', L+'ui/main/tip/', L+'teenage/', L+'util/database/redpacket/']),
 (19, [Z+'live/business/pushstream/', Z+'live/utils/pushstream/', Z+'live/work/', Z+'rislib/', Z+'gift/', Z+'charge/',
       L+'wxapi/WXPayEntryActivity']),
 (18, [Z+'live/']),
 (21, [L+'uhrn/']),
 (23, ['com/zalretor/android/jarvis/section/room/', 'com/zalretor/android/jarvis/audio/', 'com/zalretor/android/lib/jarvis/']),
 (22, ['com/zalretor/android/jarvis/']),
 (24, [Z+'android/seele/', Z+'android/b703/', Z+'android/lib/analysis/', 'app/reflect/', 'reflect/', 'hook/', 'androidx/work/',
       L+'hotfix/', L+'hotpatch/', L+'device/', L+'lancet/', L+'network/app/abcd/', Z+'android/foundation/phone/']),
]
TITLES = {0: 'Left out: the README says why', 3: 'Shared foundation', 4: 'The start', 5: 'The video feed and the video players', 6: 'Hot topics, bars and the voice quiz cards',
 7: 'Comments, voice comments and audio bullet comments', 8: 'Log in and share', 9: 'Publish a user video and the video editing pipeline',
 10: 'The square', 11: 'The chat-group list and group management', 12: 'Chatting in a group', 13: 'Private chat and the message centre',
 14: 'The mine page, profiles, account and my videos', 15: 'Settings, feedback and reports', 16: 'Web pages, the JS bridge, campaigns and ads',
 17: 'Flowers, sign-in, red packets and the start-up tips', 18: 'Watching live rooms', 19: 'Broadcasting live, gifts and recharge',
 20: 'Push notifications and deep links', 21: 'The React Native pages', 22: "The game's home, login, account, results and rank",
 23: 'Playing a game round', 24: 'Plug-in and hook framework, hot patch, keep-alive, workers and device checks'}

def part(path):
    for group, prefixes in RULES:
        if any(path.startswith(p) for p in prefixes):
            return group
    return 3

# Files that stay out whatever compiles (named in the README).
LEFT_OUT = ['src/main/java/com/lorvidor/lazymelon/commonlib/R$styleable.java',
            'src/main/java/com/lorvidor/lazymelon/ui/main/FourFeedActivity$$ARouter$$Autowired.java']

def classpath():
    subprocess.run(['mvn', '-B', '-q', 'dependency:build-classpath', '-DincludeScope=compile',
                    '-Dmdep.outputFile=target/excludes-cp.txt'], check=True, stdout=subprocess.DEVNULL)
    cp = [c for c in open('target/excludes-cp.txt').read().strip().split(':') if not c.endswith('.aar')]
    # the AARs' own jars, not target/classes, where classes of files now left out may linger
    aars = open('target/android/aars-main.txt').read().strip().split(':')
    names = {os.path.dirname(a.split('/repository/')[1]).replace('/', '_') for a in aars if a}
    jars = subprocess.run('ls target/android/exploded/*/classes.jar target/android/exploded/*/libs/*.jar', shell=True,
                          capture_output=True, text=True).stdout.split()
    return cp + [j for j in jars if j.split('/')[3] in names]

def find(root):
    return sorted(subprocess.run(['find', root, '-name', '*.java'], capture_output=True, text=True).stdout.split())

def errors(extra):
    cp = classpath()
    listed = {'src/main/java/' + m.replace('?', '$') for m in re.findall(r'<exclude>(.*?)</exclude>', open('pom.xml').read())}
    files = [f for f in find('src/main/java') + (find('stubs/lib') if os.path.isdir('stubs/lib') else []) if f not in listed]
    open('target/excludes-files.txt', 'w').write('\n'.join(files + extra + find('target/generated-sources/android')))
    r = subprocess.run(['javac', '-d', 'target/excludes-out', '-proc:none', '-nowarn', '-Xmaxerrs', '1000000', '-encoding', 'UTF-8',
                        '--release', '17', '-cp', ':'.join(cp), '@target/excludes-files.txt'], capture_output=True, text=True)
    print(r.stderr)

def all_in(prefixes):
    cp = classpath()
    files = find('src/main/java') + (find('stubs/lib') if os.path.isdir('stubs/lib') else [])
    files = [f for f in files if f not in LEFT_OUT]
    open('target/excludes-files.txt', 'w').write('\n'.join(files + find('target/generated-sources/android')))
    r = subprocess.run(['javac', '-d', 'target/excludes-out', '-proc:none', '-nowarn', '-XDshould-stop.ifError=FLOW', '-Xmaxerrs', '1000000', '-encoding', 'UTF-8',
                        '--release', '17', '-cp', ':'.join(cp), '@target/excludes-files.txt'], capture_output=True, text=True)
    blocks = re.split(r'\n(?=\S+\.java:\d+: error)', r.stderr)
    mine = [b for b in blocks if any(b.startswith('src/main/java/' + p) or b.startswith(p) for p in prefixes or [''])]
    counts = defaultdict(int)
    for b in mine:
        counts[b.split(':')[0]] += 1
    print('\n'.join(mine))
    print('\n'.join('%5d %s' % (n, f) for f, n in sorted(counts.items(), key=lambda x: -x[1])))
    print(sum(counts.values()), 'errors in', len(counts), 'files')

def main():
    if sys.argv[1:2] == ['--errors']:
        return errors(sys.argv[2:])
    if sys.argv[1:2] == ['--all-in']:
        return all_in(sys.argv[2:])
    cp = classpath()
    files = find('src/main/java') + (find('stubs/lib') if os.path.isdir('stubs/lib') else [])
    gen = find('target/generated-sources/android')
    excluded = set(LEFT_OUT)
    out = 'target/excludes-out'
    while True:
        open('target/excludes-files.txt', 'w').write('\n'.join([f for f in files if f not in excluded] + gen))
        r = subprocess.run(['javac', '-d', out, '-proc:none', '-nowarn', '-Xmaxerrs', '1000000', '-encoding', 'UTF-8',
                            '--release', '17', '-cp', ':'.join(cp), '@target/excludes-files.txt'], capture_output=True, text=True)
        bad = {os.path.relpath(m.group(1)) for m in re.finditer(r'^(\S+\.java):\d+: error', r.stderr, re.M)} - excluded
        print('errors in', len(bad), 'files', file=sys.stderr)
        if not bad:
            if r.returncode:
                sys.exit(r.stderr[-3000:])
            break
        if any(b.startswith('target/') or b.startswith('stubs/') for b in bad):
            sys.exit('errors outside src/main/java: ' + ' '.join(sorted(b for b in bad if not b.startswith('src/'))))
        excluded |= bad
    g = defaultdict(list)
    for f in excluded:
        p = f.replace('src/main/java/', '')
        g[0 if f in LEFT_OUT else part(p)].append(p)
    lines = []
    for k in sorted(g):
        lines.append('            <!-- %s -->' % TITLES[k])
        lines += ['            <exclude>%s</exclude>' % p.replace('$', '?') for p in sorted(g[k])]
    pom = open('pom.xml').read()
    pom = re.sub(r'(<excludes>\n).*?(\n\s*</excludes>)', lambda m: m.group(1) + '\n'.join(lines) + m.group(2), pom, flags=re.S)
    open('pom.xml', 'w').write(pom)
    print(len(files), 'files,', len(excluded), 'left out')

if __name__ == '__main__':
    main()
